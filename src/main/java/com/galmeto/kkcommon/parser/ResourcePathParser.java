/*
 * Splits the text between the first (" and the first ") on '/' into paths; 0 means found, -1 not.
 */
package com.galmeto.kkcommon.parser;

public class ResourcePathParser extends BaseParser{
    private final static String TAG = ResourcePathParser.class.getSimpleName();
    private String [] paths = null;

    @Override
    public long parse(String str) {
        long t = -1;
        if(str!=null) {
            int startIndex = str.indexOf("(\"");
            int endIndex = str.indexOf("\")");
            // For cb("a/b/c") the indexes are 2 and 9, giving paths a, b, c; a gap under 2 is
            // rejected.
            if(startIndex != -1 && endIndex != -1 && endIndex-startIndex >= 2) {
                try {
                    startIndex += 2;
                    paths = str.substring(startIndex, endIndex).split("/");
                    t = 0;
                } catch (StringIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        }
        return t;
    }

    public String[] getPaths() {
        return paths;
    }
}
