// Part of the host's data stand-in: reads and writes the comma-separated files that datasets open from and save to.
package com.spss.java_client.core.documents.data;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

class CsvFile {

    /** The records of the file; a field in double quotes may hold commas, quotes ("") and line breaks. */
    static List<List<String>> read(File file) throws IOException {
        String text = Files.readString(file.toPath(), StandardCharsets.UTF_8);
        List<List<String>> records = new ArrayList<>();
        List<String> record = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (quoted) {
                if (c == '"' && i + 1 < text.length() && text.charAt(i + 1) == '"') {
                    field.append('"');
                    i++;
                } else if (c == '"') {
                    quoted = false;
                } else {
                    field.append(c);
                }
            } else if (c == '"') {
                quoted = true;
            } else if (c == ',') {
                record.add(field.toString());
                field.setLength(0);
            } else if (c == '\n' || c == '\r') {
                if (c == '\r' && i + 1 < text.length() && text.charAt(i + 1) == '\n') {
                    i++;
                }
                record.add(field.toString());
                field.setLength(0);
                records.add(record);
                record = new ArrayList<>();
            } else {
                field.append(c);
            }
        }
        if (field.length() > 0 || !record.isEmpty()) {
            record.add(field.toString());
            records.add(record);
        }
        return records;
    }

    static void write(File file, List<List<String>> records) throws IOException {
        StringBuilder text = new StringBuilder();
        for (List<String> record : records) {
            for (int i = 0; i < record.size(); i++) {
                String field = record.get(i);
                if (i > 0) {
                    text.append(',');
                }
                if (field.contains(",") || field.contains("\"") || field.contains("\n") || field.contains("\r")) {
                    text.append('"').append(field.replace("\"", "\"\"")).append('"');
                } else {
                    text.append(field);
                }
            }
            text.append('\n');
        }
        Files.writeString(file.toPath(), text, StandardCharsets.UTF_8);
    }
}
