package com.cyritra.gradle;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Main engine class implementation to fetch translation.
 */
public class LocalizationEngine {
    private static final char WHITESPACE_CHAR = ' ';
    private static final char COMMA_CHAR = ',';
    private static final char QUOTE_CHAR = '\"';
    private static final char ESCAPE_CHAR = '\\';

    private Configuration configuration;

    public LocalizationEngine(Configuration configuration) {
        this.configuration = configuration;
    }

    /**
     * Engine method to parse google sheet values to generate strings file.
     */
    public void parseSpreadsheet() {
        System.out.println("\n****************************");
        System.out.println("\n" + configuration.getTaskTitle() + "\n");
        System.out.println("Import translation - STARTED");
        System.out.println("****************************\n");

        BufferedReader br = null;
        try {
            final StringBuilder stringBuilder = new StringBuilder(2000);
            InputStream input = new URL(configuration.getGoogleSpreadsheetUrl() + "/export?format=csv").openStream();
            Reader streamReader = new InputStreamReader(input,  "UTF-8");
            br = new BufferedReader(streamReader);

            stringBuilder.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>").append("\n");
            stringBuilder.append("<resources>").append("\n");

            String[] row;
            int rowNum = 0;
            while((row = readNext(br)) != null) {
                // Skip the rows before the configured starting row
                if (rowNum < configuration.getStartingRowNumber()) {
                    rowNum++;
                    continue;
                }
                final int translationColumIndex = configuration.getTranslationColumnNumber();
                // Rows shorter than the translation column are dropped entirely, including comment
                // rows. Column 0 holds the string name.
                if(row.length >= translationColumIndex + 1) {
                    if(!row[0].trim().isEmpty()) {
                        String value = row[translationColumIndex];
                        // Ampersands and less-than signs are XML-escaped. Quotes, apostrophes and
                        // newlines are backslash-escaped because Android string resources treat
                        // them specially.
                        value = value.replace("&", "&amp;").replace("<", "&lt;");
                        value = value.replace("\"", "\\\"");
                        value = value.replace("\'", "\\'");
                        value = value.replace("\n", "\\n");

                        stringBuilder.append("\t<string name=\"").append(row[0].replace("&", "&amp;")
                                .replace("<", "&lt;").replace("\"", "&quot;"));
                        stringBuilder.append("\">").append(value).append("</string>").append("\n");
                    } else if(!row[1].trim().isEmpty()) {
                        String value = row[1];
                        value = value.replace("\"", "\\\"");
                        value = value.replace("\n", "\\n");
                        // "--" may not appear inside an XML comment.
                        value = value.replaceAll("-(?=-)", "- ");
                        stringBuilder.append("<!-- ").append(value).append(" -->").append("\n");
                    }
                }
                rowNum++;
            }

            stringBuilder.append("</resources>");

            System.out.println(stringBuilder.toString());

            System.out.println("\n******************************");
            System.out.println("Import translation - COMPLETED");
            System.out.println("******************************\n");

            Writer writer = null;
            try {
                System.out.println("***********************************");
                System.out.println("Write translation to file - STARTED");
                System.out.println("***********************************");
                System.out.println(".\n.\n.");

                // The file is opened only after the whole sheet is parsed. A download or parse
                // failure leaves the existing file untouched.
                writer = new BufferedWriter(new OutputStreamWriter(
                        new FileOutputStream(configuration.getStringsXmlFile()), "utf-8"));
                writer.write(stringBuilder.toString());

                System.out.println("**********************************");
                System.out.println("Write translation file - COMPLETED");
                System.out.println("**********************************\n");
            } catch (IOException ex) {
                System.out.println(">>> Exception during writing file <<<");
                System.out.println(">>> " + ex.getMessage() + " <<<\n");
                throw ex;
            } finally {
                // Closing flushes the BufferedWriter; without it the buffered output may never
                // reach the file.
                try {
                    if(writer != null) {
                        writer.close();
                    }
                } catch (Exception ex) {
                    System.out.println(">>> Exception during closing the file writer <<<");
                    System.out.println(">>> " + ex.getMessage() + " <<<");
                    throw ex;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(">>> Exception during parsing <<<");
            System.out.println(">>> " + e.getMessage() + " <<<");
            throw new RuntimeException("Import translation failed: " + e.getMessage(), e);
        } finally {
            try {
                if(br != null) {
                    br.close();
                }
            } catch (IOException ex) {
                System.out.println(">>> Exception during closing the sheet reader <<<");
            }
        }
    }

    /**
     * Custom implementation to support multi-line fields for Google Spreadsheet export API.
     *
     * @param reader CSV source.
     * @return Parsed row, or null at the end of the input.
     * @throws Exception if reading fails or a quoted value is not closed.
     */
    public static String[] readNext(Reader reader) throws Exception {
        BufferedReader br;

        // Only an exact BufferedReader is reused. Any other reader is wrapped in a new buffer on
        // each call, and characters read ahead past the row stay in that buffer. So callers
        // reading several rows must pass the same BufferedReader every time.
        if(reader.getClass().isAssignableFrom(BufferedReader.class)) {
            br = (BufferedReader) reader;
        } else {
            br = new BufferedReader(reader);
        }

        // At end of input the loop is skipped and the list stays empty, so null is returned. A
        // blank line instead returns one empty cell, [""].
        String line = br.readLine();
        boolean isWithinQuote = false;
        boolean isIgnoreWhiteSpace = true;
        StringBuilder currentValue = new StringBuilder(128);
        List<String> resultList = new ArrayList<String>();

        while (line != null) {
            char[] chars = line.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                // Only the space character is skipped, not tabs. Spaces after content or inside
                // quotes are kept, and spaces after a closing quote are dropped.
                if (chars[i] == WHITESPACE_CHAR) {
                    // Ignore the leading whitespace of each cell value
                    if (!isIgnoreWhiteSpace) {
                        currentValue.append(chars[i]);
                    }
                } else if (chars[i] == COMMA_CHAR) {
                    if (isWithinQuote) {
                        currentValue.append(chars[i]);
                    } else {
                        resultList.add(currentValue.toString());
                        // Reset the current value to empty
                        currentValue.setLength(0);
                        // Reset other variables
                        isWithinQuote = false;
                        isIgnoreWhiteSpace = true;
                    }
                } else if (chars[i] == QUOTE_CHAR) {
                    if (isWithinQuote) {
                        // A quote followed by another quote is an escaped quote. A quote at the
                        // end of the line, or followed by anything else, closes the cell.
                        if (chars.length > i + 1) {
                            if (chars[i + 1] == QUOTE_CHAR) {
                                // Two continued quotes indicate a single quote
                                currentValue.append(QUOTE_CHAR);
                                // Skip the second quote
                                i++;
                            } else {
                                isWithinQuote = false;
                                isIgnoreWhiteSpace = true;
                            }
                        } else {
                            isWithinQuote = false;
                            isIgnoreWhiteSpace = true;
                        }
                    } else {
                        // A quote opens quoted mode only at the start of a cell, after any leading
                        // spaces. Elsewhere it is kept literally, so ab"c stays ab"c.
                        if (currentValue.length() > 0) {
                            currentValue.append(QUOTE_CHAR);
                        } else {
                            isWithinQuote = true;
                            isIgnoreWhiteSpace = false;
                        }
                    }
                } else if (chars[i] == ESCAPE_CHAR) {
                    if (chars.length > i + 1) {
                        // Inside quotes, a double backslash collapses to one. Outside quotes,
                        // every backslash is kept.
                        if (isWithinQuote && chars[i + 1] == ESCAPE_CHAR) {
                            // Two continued escape chars indicate a single escape char
                            currentValue.append(ESCAPE_CHAR);
                            // Skip the second escape char
                            i++;
                        } else {
                            // A single escape char is kept as it is
                            currentValue.append(ESCAPE_CHAR);
                        }
                    } else {
                        // At the end of the line, a single escape char should be counted
                        currentValue.append(ESCAPE_CHAR);
                    }
                } else {
                    currentValue.append(chars[i]);
                    isIgnoreWhiteSpace = false;
                }
            }

            // An open quote pulls in the next physical line, even before any content. A multi-line
            // cell is therefore one row, and readLine's stripped line break is restored as "\n".
            if (currentValue.length() > 0 || isWithinQuote) {
                if (isWithinQuote) {
                    // Next line delimiters should be part of the cell value
                    currentValue.append("\n");
                    // There should be the endQuote we are looking for
                    line = br.readLine();
                    if (line == null) {
                        throw new Exception("Unclosed quote. Expecting char '\"' ");
                    }
                } else {
                    resultList.add(currentValue.toString());
                    line = null;
                }
            } else {
                // An empty final cell is still added, so "a," yields ["a", ""].
                resultList.add(currentValue.toString());
                line = null;
            }
        }

        if (resultList.size() > 0) {
            String[] result = new String[resultList.size()];
            resultList.toArray(result);
            resultList.clear();
            return result;
        } else {
            return null;
        }
    }
}
