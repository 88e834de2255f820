/*
 * Runs the image-file input source over a directory of PNGs, then the post-processor back into
 * another directory. The input source turns each image at least minwidth wide into a record file
 * of #-separated fields, with the name in field 1 and the Base64 file bytes in field 6. It deletes
 * images that are too narrow. The post-processor writes a record's Base64 back out as name.png and
 * removes the record file.
 */
package com.novell.nds.dirxml.driver.delimitedtext.imagefile;

import static org.junit.jupiter.api.Assertions.*;

import com.novell.nds.dirxml.driver.delimitedtext.StatusException;
import com.novell.nds.dirxml.driver.delimitedtext.Tracer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImageFileTest {
    /**
     * Trace lines go straight to standard output.
     */
    private final Tracer tracer = System.out::println;

    private static File image(File dir, String name, int size) throws Exception {
        File f = new File(dir, name);
        // A blank square PNG of the given size, so only its width matters to minwidth.
        ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    @Test
    void imagesBecomeRecordsAndBackImages(@TempDir Path tmp) throws Exception {
        File src = Files.createDirectory(tmp.resolve("src")).toFile();
        File dest = Files.createDirectory(tmp.resolve("dest")).toFile();
        byte[] big = Files.readAllBytes(image(src, "big.png", 20).toPath());
        image(src, "tiny.png", 2);

        ImageFileInputSource in = new ImageFileInputSource();
        in.init("srcdir=" + src + ";minwidth=10", tracer);
        File[] inputs = in.getInputFiles();
        // With minwidth 10, the 20-pixel image passes and the 2-pixel one does not, giving one
        // record.
        assertEquals(1, inputs.length);
        String[] fields = Files.readString(inputs[0].toPath()).trim().split("#");
        assertEquals("big.png", fields[1]);
        // Field 6 decodes to exactly the bytes of big.png.
        assertArrayEquals(big, Base64.getDecoder().decode(fields[6]));
        assertFalse(new File(src, "tiny.png").exists(), "blacklisted image is deleted");
        image(src, "wide.png", 20);
        assertEquals(1, in.getInputFiles().length);
        // The first 40 bytes of a valid PNG, so the file looks like an image but cannot be read as
        // one.
        Files.write(src.toPath().resolve("cut.png"), Arrays.copyOf(big, 40)); // its read throws
        // With a truncated PNG present, the call returns no records at all.
        assertEquals(0, in.getInputFiles().length, "a file that is no image after one that is");

        File out = tmp.resolve("out.txt").toFile();
        // One output line with copy as the name and the Base64 as the data, ended by CRLF.
        Files.writeString(out.toPath(), "copy#" + fields[6] + "\r\n");
        ImageFilePostProcessor post = new ImageFilePostProcessor();
        post.init("destdir=" + dest, tracer);
        post.nextOutputFile(out);
        // A width of 20 shows the written file holds big.png's bytes.
        assertEquals(20, ImageIO.read(new File(dest, "copy.png")).getWidth());
        assertFalse(out.exists());
    }

    @Test
    void unsupportedFormatIsRefused(@TempDir Path tmp) {
        StatusException e = assertThrows(StatusException.class,
                () -> new ImageFilePostProcessor().init("destdir=" + tmp + ";format=gif", tracer));
        // A gif destination format is refused at init, with the fatal level.
        assertEquals(StatusException.STATUS_FATAL, e.getStatusLevel());
    }
}
