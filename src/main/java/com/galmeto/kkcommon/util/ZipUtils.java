/*
 * Extracts the zip at filePath + zipFileName into descDir, or into filePath when descDir is null
 * or empty. Paths are joined by plain string concatenation, so both directory arguments need a
 * trailing separator. Each entry name is checked with isWithinDir before anything is written for
 * it; one entry outside the base directory aborts with false. Returns true only after every entry
 * has been written, and any IOException yields false with earlier entries left on disk.
 */
package com.galmeto.kkcommon.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {
    public static boolean extractZip(String filePath, String descDir, String zipFileName){
        try {
            FileInputStream inputStream = new FileInputStream(filePath + zipFileName);
            try (ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(inputStream))) {
            ZipEntry entry;
            byte[] buffer = new byte[1024];
            while((entry = zipInputStream.getNextEntry()) !=null){
                String outPutFileName = entry.getName();
                // The base directory is chosen again for each entry, with the same rule as the
                // writes below.
                String baseDir = (descDir!= null && !descDir.isEmpty()) ? descDir : filePath;
                if (!isWithinDir(baseDir, outPutFileName)) {
                    zipInputStream.close();
                    // Throwing here is caught below, so an entry outside the directory makes the
                    // whole call return false.
                    throw new IOException("Invalid zip entry: " + outPutFileName);
                }
                if(descDir!= null && !descDir.isEmpty()){
                    File file = new File(descDir);
                    if(!file.exists()){
                        // The target directory and its parents are created once an entry passes
                        // the check.
                        file.mkdirs();
                    }
                }
                if (entry.isDirectory()) {
                    File folder = new File(((descDir!= null && !descDir.isEmpty()) ? descDir : filePath) + outPutFileName);
                    folder.mkdirs();
                } else {

                    // Parent folders of a file entry are not created here. If no earlier directory
                    // entry created them, FileOutputStream throws and the call returns false.
                    try (FileOutputStream outputStream = new FileOutputStream((descDir!= null && !descDir.isEmpty()) ? descDir + outPutFileName : filePath + outPutFileName)) {
                        int byteRead;
                        while((byteRead = zipInputStream.read(buffer)) != -1){
                            outputStream.write(buffer, 0, byteRead);
                        }
                        outputStream.close();
                    }
                    zipInputStream.closeEntry();
                }
            }
            zipInputStream.close();
            return true;
            }
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
        return false;
    }

    /**
     * Canonical paths resolve "..". For example, base "/d/x" with entry "../y" gives "/d/y", which
     * does not start with "/d/x/", so the result is false. The added separator stops a sibling
     * such as "/d/xy" from matching "/d/x".
     */
    private static boolean isWithinDir(String baseDir, String entryName) throws IOException {
        File dir = new File(baseDir == null ? "" : baseDir).getCanonicalFile();
        File target = new File(dir, entryName).getCanonicalFile();
        return target.equals(dir) || target.getPath().startsWith(dir.getPath() + File.separator);
    }
}
