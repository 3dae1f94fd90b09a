/*
 * Stand-in helper: the rows of one back end's data file, NAME.txt in the folder named by the
 * system property stubs.data (stubs/data by default). Columns are split on '|'; blank lines and
 * lines starting with '#' are skipped. The file is read at each call.
 */
package stubs;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class StubData {

    public static List<String[]> rows(String name) {
        List<String[]> rows = new ArrayList<String[]>();
        try {
            for (String line : Files.readAllLines(Paths.get(System.getProperty("stubs.data", "stubs/data"), name + ".txt"),
                    StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty() && !line.startsWith("#")) {
                    rows.add(line.split("\\|", -1));
                }
            }
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        return rows;
    }
}
