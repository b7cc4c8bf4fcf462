package com.nordevia.java.sdk.net.content;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The parts of a multipart request, in order: string parts and file parts. A key may repeat.
 */
public class Body {

    private final List<Part> parts = new ArrayList<Part>();

    public void addPart(String name, String value) {
        parts.add(new Part(name, value, null));
    }

    public void addPart(String name, File file) {
        parts.add(new Part(name, null, file));
    }

    public List<Part> getParts() {
        return parts;
    }

    public static class Part {
        private final String name;
        private final String value;
        private final File file;

        Part(String name, String value, File file) {
            this.name = name;
            this.value = value;
            this.file = file;
        }

        public String getName() {
            return name;
        }

        /** Null for a file part. */
        public String getValue() {
            return value;
        }

        /** Null for a string part. */
        public File getFile() {
            return file;
        }
    }
}
