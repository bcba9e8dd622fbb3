/*
 * Walks a directory tree with Files.walkFileTree and collects one result for each regular,
 * non-symlink file whose extension a subclass accepts. preVisitDirectory prunes every subdirectory
 * below the base that has its own pom.xml or whose path contains node_modules. visitFile
 * uppercases the extension, asks isExtensionToInclude, and on a match calls addResult, which
 * appends convertToResult's value to the shared results list. Results accumulate across walks of
 * the same visitor.
 */
package io.contextmap.scanner.decisionrecords;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public abstract class AbstractFileVisitor<T> extends SimpleFileVisitor<Path> {

    private final Path baseDir;

    public AbstractFileVisitor(Path baseDir) {
        this.baseDir = baseDir;
    }

    protected List<T> results = new ArrayList<>();

    public List<T> getResults() {
        return results;
    }

    abstract protected boolean isExtensionToInclude(String fileExtension);

    abstract protected T convertToResult(Path file) throws Exception;

    protected void addResult(Path file) throws Exception {
        results.add(convertToResult(file));
    }

    @Override
    public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) {
        Objects.requireNonNull(dir);
        Objects.requireNonNull(attrs);

        if (dir.equals(baseDir))
            return FileVisitResult.CONTINUE;

        // Subdirectories that contain their own pom.xml are skipped.
        Path pathToPotentialPomFile = dir.resolve("pom.xml");
        if (pathToPotentialPomFile.toFile().exists()) {
            return FileVisitResult.SKIP_SUBTREE;
        }

        // This is a substring test on the lowercased absolute path, so if the base itself lies
        // under a node_modules folder, every subdirectory is skipped and only top-level files are
        // seen.
        if (dir.toFile().getAbsolutePath().toLowerCase(Locale.US).contains("node_modules")) {
            return FileVisitResult.SKIP_SUBTREE;
        }

        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult visitFile(Path file, BasicFileAttributes attr) throws IOException {
        try {
            FileVisitResult result = super.visitFile(file, attr);

            if (attr.isSymbolicLink()) {
                return result;
            }

            if (!attr.isRegularFile()) {
                return result;
            }

            if (isExtensionToInclude(getExtension(file.getFileName().toString()))) {
                addResult(file);
            }

            return result;
        } catch (Exception e) {
            // visitFile may only throw IOException, so conversion errors such as a failed hash are
            // wrapped, and walkFileTree stops and rethrows.
            throw new IOException(e);
        }
    }

    protected String createContentHash(Path file) throws Exception {
        byte[] bytes = Files.readAllBytes(file);
        byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
        return printHexBinary(digest);
    }

    private String getExtension(String filename) {
        // Takes the text after the last dot, uppercased: "adr.0001.md" gives "MD", ".gitignore"
        // gives "GITIGNORE", "README" gives an empty string.
        if (filename.contains("."))
            return filename.substring(filename.lastIndexOf('.') + 1).toUpperCase(Locale.US);
        else
            return "";
    }

    private static final char[] hexCode = "0123456789ABCDEF".toCharArray();

    private String printHexBinary(byte[] data) {
        StringBuilder hex = new StringBuilder(data.length * 2);

        for (byte value : data) {
            // Writes the high nibble, then the low one; the 0xF mask drops sign extension, so byte
            // -1 becomes "FF" and a 16-byte MD5 digest becomes 32 characters.
            hex.append(hexCode[(value >> 4) & 0xF]);
            hex.append(hexCode[(value) & 0xF]);
        }

        return hex.toString();
    }

}
