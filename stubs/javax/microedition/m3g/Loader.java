/* Stand-in for the M3G (JSR-184) renderer, which no registry serves: only what the game calls.
 * It reads the M3G file format and builds the Header, World, Group, Mesh and Appearance objects;
 * every other object is skipped by its length and keeps its index, as a null. */
package javax.microedition.m3g;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import java.util.zip.Adler32;
import java.util.zip.InflaterInputStream;

public class Loader {

    private static final byte[] IDENTIFIER = { (byte) 0xAB, 0x4A, 0x53, 0x52, 0x31, 0x38, 0x34, (byte) 0xBB, 0x0D, 0x0A, 0x1A, 0x0A };

    /** Objects in file order; index 0 is null and the Header is index 1. */
    private final Vector objects = new Vector();
    private final Vector referenced = new Vector();
    private byte[] data;
    private int position;

    private Loader() {
        objects.addElement(null);
    }

    /** name is a resource path such as "/block.m3g"; returns the objects that nothing in the file refers to. */
    public static Object3D[] load(String name) throws IOException {
        InputStream stream = Loader.class.getResourceAsStream(name);
        if (stream == null) {
            throw new IOException("no such resource: " + name);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int read; (read = stream.read(buffer)) != -1;) {
            bytes.write(buffer, 0, read);
        }
        stream.close();
        return new Loader().read(bytes.toByteArray());
    }

    private Object3D[] read(byte[] file) throws IOException {
        for (int i = 0; i < IDENTIFIER.length; i++) {
            if (file.length <= i || file[i] != IDENTIFIER[i]) {
                throw new IOException("not an M3G file");
            }
        }
        int offset = IDENTIFIER.length;
        while (offset < file.length) {
            data = file;
            position = offset;
            int compression = readByte();
            int totalLength = readInt();
            int uncompressedLength = readInt();
            int end = offset + totalLength;
            if (totalLength < 13 || end > file.length) {
                throw new IOException("bad section length");
            }
            Adler32 adler = new Adler32();
            adler.update(file, offset, totalLength - 4);
            position = end - 4;
            if ((readInt() & 0xFFFFFFFFL) != adler.getValue()) {
                throw new IOException("bad section checksum");
            }
            byte[] section = new byte[uncompressedLength];
            if (compression == 0) {
                System.arraycopy(file, offset + 9, section, 0, uncompressedLength);
            } else if (compression == 1) {
                new DataInputStream(new InflaterInputStream(new ByteArrayInputStream(file, offset + 9, totalLength - 13))).readFully(section);
            } else {
                throw new IOException("unknown compression " + compression);
            }
            readObjects(section);
            offset = end;
        }
        Vector roots = new Vector();
        for (int i = 2; i < objects.size(); i++) {
            Object object = objects.elementAt(i);
            if (object != null && !referenced.contains(object)) {
                roots.addElement(object);
            }
        }
        Object3D[] result = new Object3D[roots.size()];
        roots.copyInto(result);
        return result;
    }

    private void readObjects(byte[] section) throws IOException {
        data = section;
        position = 0;
        while (position < section.length) {
            int type = readByte();
            int end = readInt() + position;
            Object3D object = null;
            if (type == 3) {
                Appearance appearance = new Appearance();
                readObject3D(appearance);
                // Skips the layer byte and four component references without reading them, so
                // these Appearances carry no compositing, fog, polygon or material settings,
                // unlike M3G's.
                position += 1 + 4 * 4;
                int textures = readInt();
                for (int i = 0; i < textures; i++) {
                    appearance.setTexture(i, (Texture2D) readReference());
                }
                object = appearance;
            } else if (type == 9 || type == 22) {
                Group group = type == 9 ? new Group() : new World();
                readNode(group);
                int children = readInt();
                for (int i = 0; i < children; i++) {
                    group.addChild((Node) readReference());
                }
                if (type == 22) {
                    ((World) group).activeCamera = (Camera) readReference();
                    ((World) group).background = (Background) readReference();
                }
                object = group;
            } else if (type == 14) {
                Mesh mesh = new Mesh();
                readNode(mesh);
                // The vertex buffer here, and each index buffer below, is read and dropped, so
                // these Meshes hold only node data and appearances, unlike M3G's.
                readReference();
                mesh.appearances = new Appearance[readInt()];
                for (int i = 0; i < mesh.appearances.length; i++) {
                    readReference();
                    mesh.appearances[i] = (Appearance) readReference();
                }
                object = mesh;
            }
            if (position > end) {
                throw new IOException("object " + objects.size() + " overruns its length");
            }
            position = end;
            objects.addElement(object);
        }
    }

    private void readObject3D(Object3D object) throws IOException {
        object.userID = readInt();
        int tracks = readInt();
        for (int i = 0; i < tracks; i++) {
            readReference();
        }
        int parameters = readInt();
        for (int i = 0; i < parameters; i++) {
            readInt();
            // User parameters are skipped by their length, so no object keeps the user data that
            // M3G would attach.
            position += readInt();
        }
    }

    private void readNode(Node node) throws IOException {
        readObject3D(node);
        if (readByte() != 0) {
            float[] v = new float[10];
            for (int i = 0; i < 10; i++) {
                v[i] = readFloat();
            }
            // translation, then orientation; the placeholders carry no scale
            node.transform.postTranslate(v[0], v[1], v[2]);
            if (v[6] != 0) {
                node.transform.postRotate(v[6], v[7], v[8], v[9]);
            }
        }
        if (readByte() != 0) {
            float[] matrix = new float[16];
            for (int i = 0; i < 16; i++) {
                matrix[i] = readFloat();
            }
            Transform general = new Transform();
            general.set(matrix);
            // The general matrix is folded after the translation and rotation into one Transform,
            // whereas M3G keeps the components and the matrix apart, composing them only as T R S
            // M.
            node.transform.postMultiply(general);
        }
        node.renderingEnable = readByte() != 0;
        position += 1 + 1 + 4;
        if (readByte() != 0) {
            position += 2;
            readReference();
            readReference();
        }
    }

    private Object readReference() throws IOException {
        int index = readInt();
        if (index < 0 || index >= objects.size()) {
            throw new IOException("reference to object " + index + " before it is read");
        }
        Object object = objects.elementAt(index);
        if (object != null) {
            referenced.addElement(object);
        }
        return object;
    }

    private int readByte() throws IOException {
        if (position >= data.length) {
            throw new IOException("unexpected end of data");
        }
        return data[position++] & 0xFF;
    }

    private int readInt() throws IOException {
        return readByte() | readByte() << 8 | readByte() << 16 | readByte() << 24;
    }

    private float readFloat() throws IOException {
        return Float.intBitsToFloat(readInt());
    }
}
