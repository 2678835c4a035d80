/*
 * Each create call builds a fresh manager with its own list of files, so files of different
 * managers never mix. createTempFile records every file it makes, and clear deletes each recorded
 * file, then empties the list.
 */
package app.files;

import app.core.AppHolder;

import fi.iki.elonen.NanoHTTPD.DefaultTempFile;
import fi.iki.elonen.NanoHTTPD.TempFile;
import fi.iki.elonen.NanoHTTPD.TempFileManager;
import fi.iki.elonen.NanoHTTPD.TempFileManagerFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** NanoHTTPD's temp files for request bodies, kept in the app's cache folder. */
public final class TempFileFactory implements TempFileManagerFactory {
    @Override
    public final TempFileManager create() {
        final File dir = AppHolder.store.context.getCacheDir();
        final List files = new ArrayList();
        return new TempFileManager() {
            @Override
            public TempFile createTempFile(String hint) throws Exception {
                DefaultTempFile file = new DefaultTempFile(dir);
                files.add(file);
                return file;
            }

            @Override
            public void clear() {
                for (Object file : files) {
                    // A failed delete is swallowed so that the remaining files still get deleted.
                    try {
                        ((TempFile) file).delete();
                    } catch (Exception ignored) {
                    }
                }
                // The list is emptied so that a second clear does not try the same files again.
                files.clear();
            }
        };
    }
}
