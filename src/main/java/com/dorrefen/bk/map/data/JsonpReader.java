/*
 * The whole source is read into memory on the first read and unwrapped once, and every later read
 * is served from that string. close closes only the source.
 */
package com.dorrefen.bk.map.data;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

/**
 * Reads the JSON inside a JSONP answer ("callback(...);"): the callback name, the parentheses
 * and the closing semicolon are left out. Plain JSON passes through unchanged.
 */
public class JsonpReader extends Reader {

    private final Reader source;
    private Reader json;

    public JsonpReader(Reader source) {
        this.source = source;
    }

    private Reader json() throws IOException {
        if (json == null) {
            StringBuilder sb = new StringBuilder();
            char[] buffer = new char[4096];
            int n;
            while ((n = source.read(buffer)) != -1) {
                sb.append(buffer, 0, n);
            }
            json = new StringReader(unwrap(sb.toString()));
        }
        return json;
    }

    private static String unwrap(String text) {
        String s = text.trim();
        int open = s.indexOf('(');
        // Without a '(' there is nothing to unwrap.
        if (open < 0) {
            return s;
        }
        String prefix = s.substring(0, open).trim();
        // Only identifier characters and dots may come before the '('. Plain JSON such as
        // {"a":"(x)"} is therefore returned unchanged, while an empty prefix still unwraps.
        for (int i = 0; i < prefix.length(); i++) {
            char c = prefix.charAt(i);
            if (!(Character.isJavaIdentifierPart(c) || c == '.')) {
                return s;
            }
        }
        int end = s.length();
        if (end > 0 && s.charAt(end - 1) == ';') {
            end--;
        }
        // For example, cb({"a":1}); drops the ';', finds the last ')' and returns {"a":1}.
        int close = s.lastIndexOf(')', end - 1);
        if (close < open) {
            return s;
        }
        return s.substring(open + 1, close);
    }

    @Override
    public int read(char[] cbuf, int off, int len) throws IOException {
        return json().read(cbuf, off, len);
    }

    @Override
    public void close() throws IOException {
        source.close();
    }
}
