// Stand-in for the sensitive-word filter library: finds the words of one app-wide dictionary in a text and masks them.
package sensitive.word.filter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class SensitiveWordFilter {
    /** A trie over the words' characters; a node that ends a word is marked. */
    private static final class Node {
        final Map<Character, Node> next = new HashMap<Character, Node>();
        boolean end;
    }

    private static final Node root = new Node();
    private static boolean loaded;

    private SensitiveWordFilter() {
    }

    public static synchronized boolean isLoaded() {
        return loaded;
    }

    /**
     * Loads the word set: one word a line, UTF-8; blank lines are skipped and each line is
     * trimmed. The stream is closed. Words add to those loaded before.
     */
    public static synchronized void load(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                String word = line.trim();
                if (word.length() > 0) {
                    add(word);
                }
            }
        } finally {
            reader.close();
        }
        loaded = true;
    }

    private static void add(String word) {
        Node node = root;
        for (int i = 0; i < word.length(); i++) {
            char c = Character.toLowerCase(word.charAt(i));
            Node child = node.next.get(c);
            if (child == null) {
                child = new Node();
                node.next.put(c, child);
            }
            node = child;
        }
        node.end = true;
    }

    /**
     * Scans the text left to right, ignoring case; at each place the longest word found there is
     * replaced, character by character, with the given char, and the scan goes on after it.
     */
    public static synchronized Result filter(String text, char replacement) {
        StringBuilder masked = new StringBuilder(text);
        Set<String> found = new LinkedHashSet<String>();
        int i = 0;
        while (i < text.length()) {
            int length = match(text, i);
            if (length > 0) {
                found.add(text.substring(i, i + length));
                for (int k = i; k < i + length; k++) {
                    masked.setCharAt(k, replacement);
                }
                i += length;
            } else {
                i++;
            }
        }
        StringBuilder words = new StringBuilder();
        for (String w : found) {
            if (words.length() > 0) {
                words.append(',');
            }
            words.append(w);
        }
        return new Result(masked.toString(), words.toString());
    }

    private static int match(String text, int start) {
        Node node = root;
        int longest = 0;
        for (int i = start; i < text.length(); i++) {
            node = node.next.get(Character.toLowerCase(text.charAt(i)));
            if (node == null) {
                break;
            }
            if (node.end) {
                longest = i - start + 1;
            }
        }
        return longest;
    }

    public static class Result {
        private final String filteredContent;
        private final String sensitiveWords;

        Result(String filteredContent, String sensitiveWords) {
            this.filteredContent = filteredContent;
            this.sensitiveWords = sensitiveWords;
        }

        /** The text with every found word masked. */
        public String getFilteredContent() {
            return filteredContent;
        }

        /** The distinct words found, comma-separated, in the order first seen; "" when none. */
        public String getSensitiveWords() {
            return sensitiveWords;
        }
    }
}
