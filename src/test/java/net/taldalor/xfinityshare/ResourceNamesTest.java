/*
 * Collects every R.type.name reference in the main sources, with comments stripped first, and
 * checks each one by reflection against the generated R's nested class and field. The failure
 * message lists the missing references in sorted order. Finding no reference at all also fails, as
 * happens when the working directory is not the module root.
 */
package net.taldalor.xfinityshare;

import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;

/**
 * Every resource the main code names as R.type.name (its own R, not android.R) must exist in the
 * R that aapt builds from src/main/res and the libraries' res.
 */
public class ResourceNamesTest {

    /**
     * The lookbehind rejects an R after a dot or word character, so android.R.string.ok and myR.x
     * are skipped, while net.taldalor.xfinityshare.R.id.grid gives type id and name grid.
     */
    private static final Pattern R_REF =
            Pattern.compile("(?<![\\w.])(?:net\\.taldalor\\.xfinityshare\\.)?R\\.([a-z]+)\\.(\\w+)");

    @Test
    public void everyResourceTheCodeNamesIsInR() throws IOException {
        TreeSet<String> used = new TreeSet<>();
        List<Path> sources;
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
            sources = files.filter(p -> p.toString().endsWith(".java")).collect(Collectors.toList());
        }
        for (Path source : sources) {
            Matcher m = R_REF.matcher(withoutComments(new String(Files.readAllBytes(source), StandardCharsets.UTF_8)));
            while (m.find()) {
                used.add(m.group(1) + "." + m.group(2));
            }
        }
        TreeSet<String> missing = new TreeSet<>();
        for (String ref : used) {
            String[] parts = ref.split("\\.");
            try {
                // For ref string.title this loads R$string and looks up its public field title.
                Class.forName(R.class.getName() + "$" + parts[0]).getField(parts[1]);
            } catch (ClassNotFoundException | NoSuchFieldException e) {
                missing.add("R." + ref);
            }
        }
        assertTrue("resources named in src/main/java but missing from R: " + missing, used.size() > 0 && missing.isEmpty());
    }

    /** Drops block comments and line comments (a // outside a string literal). */
    private static String withoutComments(String java) {
        StringBuilder out = new StringBuilder();
        // Block comments become a space first, across lines; then each line is cut at the first //
        // outside a string literal.
        for (String line : java.replaceAll("(?s)/\\*.*?\\*/", " ").split("\n")) {
            boolean inString = false;
            int cut = line.length();
            for (int i = 0; i + 1 < line.length(); i++) {
                char c = line.charAt(i);
                // A backslash inside a string skips the next character, so an escaped quote does
                // not end the string; the loop stops one short of the end because it reads i + 1.
                if (c == '\\' && inString) {
                    i++;
                } else if (c == '"') {
                    inString = !inString;
                } else if (!inString && c == '/' && line.charAt(i + 1) == '/') {
                    cut = i;
                    break;
                }
            }
            out.append(line, 0, cut).append('\n');
        }
        return out.toString();
    }
}
