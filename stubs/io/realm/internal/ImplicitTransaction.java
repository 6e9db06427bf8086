// Stand-in for Realm's io.realm.internal.ImplicitTransaction (Realm is not served). Here it is the
// whole stand-in store of one Realm file: its tables by name ("class_X"), the schema version and a
// row id counter. The store is saved with Java serialization to the Realm's file, written to a
// temporary file first and then moved over the old one.
package io.realm.internal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;

public class ImplicitTransaction implements Serializable {

    final Map<String, Table> tables = new LinkedHashMap<String, Table>();
    private long version;
    long nextRowId;
    private transient String path;

    public ImplicitTransaction(String path, long version) {
        this.path = path;
        this.version = version;
    }

    public String getPath() {
        return path;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public boolean hasTable(String name) {
        return tables.containsKey(name);
    }

    /**
     * Returns the table, creating it without columns when it is absent.
     */
    public Table getTable(String name) {
        Table table = tables.get(name);
        if (table == null) {
            table = new Table(this, name);
            tables.put(name, table);
        }
        return table;
    }

    public Iterable<Table> getTables() {
        return tables.values();
    }

    public byte[] toBytes() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(this);
            out.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot serialize " + path, e);
        }
    }

    public static ImplicitTransaction fromBytes(byte[] data, String path) {
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
            ImplicitTransaction store = (ImplicitTransaction) in.readObject();
            in.close();
            store.path = path;
            return store;
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Cannot read the Realm file " + path, e);
        }
    }

    public static void write(File file, byte[] data) {
        try {
            File parent = file.getAbsoluteFile().getParentFile();
            parent.mkdirs();
            File tmp = new File(parent, file.getName() + ".tmp");
            FileOutputStream out = new FileOutputStream(tmp);
            try {
                out.write(data);
                out.getFD().sync();
            } finally {
                out.close();
            }
            Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write the Realm file " + file, e);
        }
    }

    public static byte[] read(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the Realm file " + file, e);
        }
    }
}
