package nl.bririlio.whattowear.util;

import android.content.Context;
import android.util.Log;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.TreeSet;

import nl.bririlio.whattowear.model.Outfit;

/**
 * A persisted collection of favorite Outfits.
 */
public class FavoritesStore extends TreeSet<Outfit> {
    /**
     * The filename for the file containing the serialized favorites
     */
    static private final String fileName = "what-to-wear-favorites.dat";

    /**
     * Version ID for serialization.
     */
    private static final long serialVersionUID = 6494531746418946888L;

    /**
     * The context we're running in.
     */
    private Context context;

    /**
     * The singleton instance.
     */
    static private FavoritesStore instance;

    /**
     * Initialize available favorites from persisted data.
     */
    private FavoritesStore(Context context) {
        super();
        this.context = context;

        try {
            // The file is a stream of Outfit objects written one after another. Reading stops at
            // the EOFException that marks its end. A missing file leaves the set empty.
            ObjectInputStream objectInputStream = new ObjectInputStream(context.openFileInput(fileName));

            try {
                do {
                    Object o = objectInputStream.readObject();

                    if (o instanceof Outfit) {
                        // super.add is used so that loading doesn't rewrite the file for every
                        // object read.
                        super.add((Outfit) o);
                    }
                } while (true);
            } catch (EOFException ignored) {
            } finally {
                objectInputStream.close();
            }
        } catch (FileNotFoundException ignored) {
            // Ignore file not found exception
        } catch (Exception ex) {
            // Any other read error is logged, and the outfits read before it are kept.
            Log.e(getClass().getCanonicalName(), ex.getMessage(), ex);
        }
    }

    /**
     * Flush favorites to storage.
     *
     * @throws IOException In case of errors during I/O.
     */
    public void store() throws IOException {
        // Synchronize access to disk
        synchronized (this) {
            // An empty set deletes the file rather than writing one. The constructor treats a
            // missing file as no favorites.
            if (size() > 0) {
                // MODE_PRIVATE replaces the whole file, so every store writes all favorites again.
                ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE));

                for (Outfit outfit : this) {
                    out.writeObject(outfit);
                }

                out.close();
            } else {
                // If the set is empty, remove the saved favorites file
                File savedPreferencesFile = context.getFileStreamPath(fileName);

                if (savedPreferencesFile.exists()) {
                    savedPreferencesFile.delete();
                }
            }
        }
    }

    /**
     * Non-throwing variant of the above.
     */
    private void tryToStore() {
        try {
            store();
        } catch (IOException ex) {
            Log.e(getClass().getCanonicalName(), ex.getMessage(), ex);
        }
    }

    /**
     * Adds the outfit to the set and stores the updated favorites.
     */
    @Override
    public boolean add(Outfit o) {
        // The TreeSet drops an outfit that compares equal to one already present, yet the file is
        // still rewritten. The returned value reflects the set only, not whether storing worked.
        boolean superResult = super.add(o);
        tryToStore();

        return superResult;
    }

    @Override
    public boolean addAll(Collection<? extends Outfit> c) {
        boolean superResult = super.addAll(c);
        tryToStore();

        return superResult;
    }

    @Override
    public boolean remove(Object o) {
        boolean superResult = super.remove(o);
        tryToStore();

        return superResult;
    }

    public boolean isFavorite(Object o) {
        return super.contains(o);
    }

    @Override
    public void clear() {
        super.clear();
        tryToStore();
    }

    /**
     * Get the singleton FavoritesStore instance (and initialize it if necessary).
     *
     * @param context Context of the application
     * @return the singleton FavoritesStore instance
     */
    public static FavoritesStore getInstance(Context context) {
        // The context from the first call is kept; contexts passed later are ignored.
        if (instance == null) {
            instance = new FavoritesStore(context);
        }

        return instance;
    }
}
