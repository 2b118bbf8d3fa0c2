/*
 * Writes a whole string to a file in the platform's default charset. Files.newBufferedWriter with
 * no options creates or truncates the file, and try-with-resources closes it.
 */
package com.lanvavo.util;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;

public class FileUtilLight {

  public static void writeStringToFile(Path path, String stringToSave) throws IOException {
    Charset charset = Charset.defaultCharset();

    try (BufferedWriter writer = Files.newBufferedWriter(path, charset)) {
      writer.write(stringToSave, 0, stringToSave.length());
    }
  }
}
