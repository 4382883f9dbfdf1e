import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Build step after aapt: R's anim ids are 0x7f01xxxx, but aapt (version 1) keeps type 1 for attr
 * and refuses anything else there. So res/values pins the anims at type FROM, and this swaps the
 * app package's types 1 and FROM everywhere aapt wrote their ids: in the resource APK's
 * resources.arsc (type chunks, type names, references and style keys), in its compiled XML files
 * (resource maps and attribute values), and in the library R classes aapt wrote to R_SOURCES.
 * Usage: java tools/ArscTypeOne.java RESOURCE_APK FROM [R_SOURCES]
 */
public class ArscTypeOne {
    private static final int RES_STRING_POOL = 0x0001, RES_XML = 0x0003, RES_XML_START_ELEMENT = 0x0102,
            RES_XML_CDATA = 0x0104, RES_XML_RESOURCE_MAP = 0x0180, RES_TABLE_PACKAGE = 0x0200,
            RES_TABLE_TYPE = 0x0201, RES_TABLE_TYPE_SPEC = 0x0202;
    private static final int FLAG_COMPLEX = 0x0001;
    private static int from;

    public static void main(String[] args) throws IOException {
        Path apk = Path.of(args[0]);
        from = Integer.parseInt(args[1]);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(apk));
             ZipOutputStream zip = new ZipOutputStream(out)) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                byte[] data = in.readAllBytes();
                ByteBuffer buf = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
                if (e.getName().equals("resources.arsc")) {
                    swapTable(buf);
                } else if (e.getName().endsWith(".xml") && data.length > 8 && buf.getShort(0) == RES_XML) {
                    swapXml(buf);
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
        if (args.length > 2) {
            swapSources(Path.of(args[2]));
        }
    }

    /** The id with the app package's types 1 and FROM swapped; other ids as they are. */
    private static int swap(int id) {
        int type = (id >> 16) & 0xff;
        if ((id >>> 24) != 0x7f || (type != 1 && type != from)) {
            return id;
        }
        return (id & 0xff00ffff) | ((type == 1 ? from : 1) << 16);
    }

    private static void swapAt(ByteBuffer buf, int pos) {
        buf.putInt(pos, swap(buf.getInt(pos)));
    }

    /** A Res_value at pos: references and attribute references name ids. */
    private static void swapValue(ByteBuffer buf, int pos) {
        int dataType = buf.get(pos + 3) & 0xff;
        if (dataType == 0x01 || dataType == 0x02 || dataType == 0x07 || dataType == 0x08) {
            swapAt(buf, pos + 4);
        }
    }

    private static void swapTable(ByteBuffer arsc) {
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
                if (id == 1 || id == from) {
                    arsc.put(c + 8, (byte) (id == 1 ? from : 1));
                }
                if (type == RES_TABLE_TYPE) {
                    swapEntries(arsc, c);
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

    private static void swapEntries(ByteBuffer arsc, int chunk) {
        int count = arsc.getInt(chunk + 12);
        int entries = chunk + arsc.getInt(chunk + 16);
        int offsets = chunk + arsc.getShort(chunk + 2);
        for (int i = 0; i < count; i++) {
            int offset = arsc.getInt(offsets + 4 * i);
            if (offset == -1) {
                continue;
            }
            int entry = entries + offset;
            int size = arsc.getShort(entry) & 0xffff;
            if ((arsc.getShort(entry + 2) & FLAG_COMPLEX) == 0) {
                swapValue(arsc, entry + size);
                continue;
            }
            swapAt(arsc, entry + 8); // the parent style
            int maps = arsc.getInt(entry + 12);
            for (int m = 0, map = entry + size; m < maps; m++, map += 12) {
                swapAt(arsc, map);
                swapValue(arsc, map + 4);
            }
        }
    }

    private static void swapXml(ByteBuffer xml) {
        for (int c = xml.getShort(2); c < xml.capacity(); c += xml.getInt(c + 4)) {
            int type = xml.getShort(c);
            int body = c + xml.getShort(c + 2);
            if (type == RES_XML_RESOURCE_MAP) {
                for (int id = body; id < c + xml.getInt(c + 4); id += 4) {
                    swapAt(xml, id);
                }
            } else if (type == RES_XML_START_ELEMENT) {
                int start = body + (xml.getShort(body + 8) & 0xffff);
                int size = xml.getShort(body + 10) & 0xffff;
                int count = xml.getShort(body + 12) & 0xffff;
                for (int a = 0; a < count; a++) {
                    swapValue(xml, start + a * size + 12);
                }
            } else if (type == RES_XML_CDATA) {
                swapValue(xml, body + 4);
            }
        }
    }

    /** aapt's R classes write ids as 0x7fTTEEEE. */
    private static void swapSources(Path dir) throws IOException {
        Pattern id = Pattern.compile("0x7f([0-9a-f]{2})([0-9a-f]{4})");
        List<Path> files;
        try (Stream<Path> walk = Files.walk(dir)) {
            files = walk.filter(f -> f.toString().endsWith(".java")).collect(Collectors.toList());
        }
        for (Path file : files) {
            Matcher m = id.matcher(Files.readString(file));
            Files.writeString(file, m.replaceAll(r -> String.format("0x%08x",
                    swap((0x7f << 24) | Integer.parseInt(r.group(1) + r.group(2), 16)))));
        }
    }
}
