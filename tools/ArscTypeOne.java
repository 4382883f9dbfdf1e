import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Build step after aapt: moves one resource type of the app package to type id 1. R's anim ids are
 * 0x7f01xxxx, but aapt (version 1) keeps type 1 for attr and refuses anything else there, so
 * res/values pins the anims at type FROM and this swaps types 1 and FROM in the resource APK's
 * resources.arsc (the ids of their typeSpec and type chunks, and their names). Fails when type 1
 * has entries (there are attrs). Usage: java tools/ArscTypeOne.java RESOURCE_APK FROM
 */
public class ArscTypeOne {
    private static final int RES_STRING_POOL = 0x0001, RES_TABLE_PACKAGE = 0x0200,
            RES_TABLE_TYPE = 0x0201, RES_TABLE_TYPE_SPEC = 0x0202;

    public static void main(String[] args) throws IOException {
        Path apk = Path.of(args[0]);
        int from = Integer.parseInt(args[1]);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(apk));
             ZipOutputStream zip = new ZipOutputStream(out)) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                byte[] data = in.readAllBytes();
                if (e.getName().equals("resources.arsc")) {
                    moveType(ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN), from);
                }
                ZipEntry copy = new ZipEntry(e.getName());
                copy.setMethod(e.getMethod());
                if (e.getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    copy.setSize(data.length);
                    copy.setCompressedSize(data.length);
                    copy.setCrc(crc.getValue());
                }
                zip.putNextEntry(copy);
                zip.write(data);
                zip.closeEntry();
            }
        }
        Files.write(apk, out.toByteArray());
    }

    private static void moveType(ByteBuffer arsc, int from) {
        // The table header, then the global string pool, then the packages.
        for (int p = arsc.getShort(2); p < arsc.capacity(); p += arsc.getInt(p + 4)) {
            if (arsc.getShort(p) != RES_TABLE_PACKAGE || arsc.getInt(p + 8) != 0x7f) {
                continue;
            }
            for (int c = p + arsc.getShort(p + 2); c < p + arsc.getInt(p + 4); c += arsc.getInt(c + 4)) {
                int type = arsc.getShort(c);
                if (type != RES_TABLE_TYPE && type != RES_TABLE_TYPE_SPEC) {
                    continue;
                }
                int id = arsc.get(c + 8) & 0xff;
                // aapt writes an empty attr typeSpec when there are no attrs.
                if (id == 1 && (type == RES_TABLE_TYPE || arsc.getInt(c + 12) != 0)) {
                    throw new IllegalStateException("resource type 1 is taken: can't move type " + from + " there");
                }
                if (id == 1 || id == from) {
                    arsc.put(c + 8, (byte) (id == 1 ? from : 1));
                }
            }
            // Type id n is named by the type string at index n - 1.
            int pool = p + arsc.getInt(p + 268);
            if (arsc.getShort(pool) != RES_STRING_POOL) {
                throw new IllegalStateException("no type strings");
            }
            int offsets = pool + arsc.getShort(pool + 2);
            int first = arsc.getInt(offsets);
            arsc.putInt(offsets, arsc.getInt(offsets + 4 * (from - 1)));
            arsc.putInt(offsets + 4 * (from - 1), first);
        }
    }
}
