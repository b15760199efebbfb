/*
 * Computes a CRC32 over a zip file's central directory without reading any entry data.
 * readEndRecord scans backward from the end for the End Of Central Directory record to find the
 * directory's size and offset. computeCrc then checksums exactly that byte range. computeFileCrc
 * opens the file read-only, runs both steps in order and closes it even when one throws.
 */
package com.galmeto.multidex.multidex;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.CRC32;
import java.util.zip.ZipException;

final class ZipCrcReader {

    static long computeFileCrc(File zip) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(zip, "r");
        try {
            ZipEndRecord zipEndRecord = readEndRecord(raf);
            return computeCrc(raf, zipEndRecord);
        } finally {
            raf.close();
        }
    }

    static ZipEndRecord readEndRecord(RandomAccessFile raf) throws IOException, ZipException {
        long fileLength = raf.length();
        // 22 bytes is the smallest End Of Central Directory record, with no comment. A shorter
        // file cannot hold one.
        long offset = fileLength - 22;
        if (offset < 0)
            throw new ZipException("File too short to be a zip file: " + raf.length());
        // A comment of up to 0xFFFF bytes may follow the record, so the search goes 0x10000 bytes
        // below the last possible start, clamped at 0. A 100-byte file gives offset 78 and
        // minOffset 0.
        long minOffset = offset - 0x10000;
        if (minOffset < 0)
            minOffset = 0;
        else
            minOffset = offset - 0x10000;

        // Zip fields are little-endian, but readInt reads big-endian. So the signature is
        // byte-reversed for the comparison, and each int read below is reversed back.
        int endSig = Integer.reverseBytes(0x06054b50);
        do {
            raf.seek(offset);
            if (raf.readInt() == endSig) {
                raf.skipBytes(2); // disk
                raf.skipBytes(2); // start
                raf.skipBytes(2); // records disk
                raf.skipBytes(2); // records
                ZipEndRecord ze = new ZipEndRecord();
                // The 0xffffffffL mask reads the field as unsigned, so a size whose top bit is set
                // stays positive as a long.
                ze.centralDirSize = Integer.reverseBytes(raf.readInt()) &0xffffffffL; // read a int but only use last 32 bits
                ze.centralDirOffset = Integer.reverseBytes(raf.readInt()) & 0xffffffffL; // read a int but only use last 32 bits
                return ze;
            }
        } while (--offset >= minOffset);
        throw new ZipException("End Of Central Directory signature not found");
    }

    static long computeCrc(RandomAccessFile raf, ZipEndRecord end) throws IOException {
        CRC32 crc = new CRC32();
        long toRead = end.centralDirSize;
        raf.seek(end.centralDirOffset);
        // Reads in chunks of at most 0x4000 bytes and never past the directory. A directory of
        // 40000 bytes is read as 16384, 16384 and 7232.
        int size = (int) Math.min(0x4000, toRead);
        byte[] buffer = new byte[0x4000];
        int length = raf.read(buffer, 0, size);
        // A read may return fewer bytes than asked, so the loop runs until toRead reaches 0 or the
        // file ends. With a size of 0, the read returns 0 bytes, the CRC is unchanged and the loop
        // breaks at once.
        while (length != -1) {
            crc.update(buffer, 0, length);
            toRead -= length;
            if (toRead == 0) {
                break;
            }
            size = (int) Math.min(0x4000, toRead);
            length = raf.read(buffer, 0, size);
        }
        return crc.getValue();
    }

    /**
     * Both values are unsigned 32-bit fields widened to long.
     */
    static class ZipEndRecord {
        long centralDirOffset;

        long centralDirSize;
    }
}
