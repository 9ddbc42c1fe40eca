/*
 * Exercises the file module of both plugin packages through the UniHost harness, plus the
 * MusicFileExist helpers called directly. Each call turns one module, method and options step into
 * a one-element JSON array, and the host runs it. The test then reads the data object of the last
 * line the host returns. Test files hold seeded random bytes inside a JUnit temporary folder, so
 * content checks compare exact bytes. The merge test calls FileMerge directly, then splits the
 * result back through the host, so the split must accept the resource and index paths that
 * FileMerge returns.
 */
package uni.dcloud.io.uniplugin_module;

import android.os.Environment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.uniplugin.FileOperation;
import io.dcloud.uniplugin.MusicFileExist;
import io.dcloud.uniplugin.MusicMergePath;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class FileOperationTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * JUnit builds a new test instance for each test, so each test gets its own host and sees none
     * of the lines from other tests.
     */
    private final UniHost host = new UniHost();

    /**
     * Seeding Random with the size gives the same content for the same size on every run, so byte
     * comparisons are repeatable.
     */
    private File file(File dir, String name, int size) throws Exception {
        byte[] b = new byte[size];
        new Random(size).nextBytes(b);
        File f = new File(dir, name);
        Files.write(f.toPath(), b);
        return f;
    }

    /**
     * Returns null when the host produced no lines. Otherwise it returns the data object of the
     * last line, which the tests treat as the answer to this step.
     */
    private JSONObject call(String module, String method, Object options) {
        List<JSONObject> out = host.run(JSON.toJSONString(new Object[]{
                new JSONObject().fluentPut("module", module).fluentPut("method", method).fluentPut("options", options)}));
        return out.isEmpty() ? null : out.get(out.size() - 1).getJSONObject("data");
    }

    /**
     * Keys and values alternate in the arguments. An odd count fails on the last key's missing
     * value, and a key that is not a String fails the cast.
     */
    private static JSONObject opt(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    @Test
    public void mergeThenSplitGivesTheFilesBack() throws Exception {
        // Two mp3 tracks and a .mid file are merged, but the split below gives back only the two
        // mp3 tracks.
        File song = tmp.newFolder("song");
        File piano = file(song, "song_Piano.mp3", 3000);
        File drum = file(song, "song_Drum.mp3", 2048);
        file(song, "song.mid", 10);
        MusicMergePath merged = FileOperation.FileMerge(song.getPath(), tmp.newFolder("merged").getPath());

        File out = new File(tmp.getRoot(), "split");
        String m = "io.dcloud.uniplugin.FileOperation";
        JSONObject split = call(m, "FileSplit", opt("fileDir", merged.getResourcePath(), "jsonDir", merged.getJsonTextPath(), "outDir", out.getPath()));
        assertEquals("0", split.getString("code"));
        // The data field is itself a JSON string, so it is parsed a second time to count the info
        // entries.
        assertEquals(2, JSON.parseObject(split.getString("data")).getJSONArray("info").size());
        assertTrue(split.getString("data").contains("\"instrumentsname\":\"Piano\""));
        assertArrayEquals(Files.readAllBytes(piano.toPath()), Files.readAllBytes(new File(out, "song_Piano.mp3").toPath()));
        assertArrayEquals(Files.readAllBytes(drum.toPath()), Files.readAllBytes(new File(out, "song_Drum.mp3").toPath()));
        assertFalse(new File(out, "song.mid").exists());

        // Reading the index file produced by the merge lists one entry per merged track, which is
        // two here.
        JSONObject info = call(m, "decryptTxtFileWithFileName", opt("path", merged.getJsonTextPath()));
        assertEquals("0", info.getString("code"));
        assertEquals(2, JSON.parseObject(info.getString("data")).getJSONArray("files").size());
    }

    @Test
    public void fileQueriesAndDeletes() throws Exception {
        String m = "io.dcloud.uniplugin.FileOperation";
        File dir = tmp.newFolder("d");
        File f = file(dir, "a.bin", 100);
        file(tmp.newFolder("d", "sub"), "b.bin", 50);
        assertEquals("0", call(m, "fileIsExist", opt("filepatch", f.getPath())).getString("code"));
        // The same path with one extra character does not exist, so the check answers -1.
        assertEquals("-1", call(m, "fileIsExist", opt("filepatch", f.getPath() + "x")).getString("code"));
        // The expected value is commons-codec's lowercase hex MD5 of the same bytes, so the module
        // must answer in that form.
        assertEquals(org.apache.commons.codec.digest.DigestUtils.md5Hex(Files.readAllBytes(f.toPath())),
                call(m, "returnMd5", opt("path", f.getPath())).getString("md5"));
        // The size arrives after the call returns, so a 300 ms sleep follows. The result is read
        // from the host's full line list. The expected 150 is the 100-byte file plus the 50-byte
        // file in the subfolder, so nested files count.
        host.run("[{'module':'" + m + "','method':'calculateFolderSize','options':{'folderPath':'" + dir.getPath() + "'}},{'sleep':300}]");
        assertEquals(150L, host.lines.get(host.lines.size() - 1).getJSONObject("data").getLongValue("size"));
        // The folder still holds a subfolder with a file, so the delete must remove a non-empty
        // tree.
        call(m, "deleteFile_new", opt("path", dir.getPath()));
        assertFalse(dir.exists());
        // a plain file is deleted too, and a missing path does nothing
        File plain = file(tmp.getRoot(), "plain.bin", 10);
        call(m, "deleteFile_new", opt("path", plain.getPath()));
        assertFalse(plain.exists());
        // Without options, the step adds no line at all.
        assertTrue(host.run("[{'module':'" + m + "','method':'deleteFile_new'}]").isEmpty());

        // delAllFile2 takes no path and clears the musicFile folder under the external storage
        // data folder of the module's package. The test therefore creates that folder and a file
        // in it first.
        File cache = new File(Environment.getExternalStorageDirectory(), "Android/data/io.dcloud.uniplugin/downloads/musicFile");
        cache.mkdirs();
        File cached = file(cache, "x.mp3", 10);
        assertEquals("0", call(m, "delAllFile2", opt()).getString("code"));
        assertFalse(cached.exists());
    }

    @Test
    public void fileHelpersTakeFoldersWithoutMatchesAndPlainFiles() throws Exception {
        File dir = tmp.newFolder("one");
        File only = file(dir, "a.bin", 10);
        // A folder with no matching file makes both lookups return the string -1 instead of a
        // path.
        assertEquals("-1", MusicFileExist.getMusicPlayMidiJson(dir.getPath()));
        assertEquals("-1", MusicFileExist.getMusicPlayAddr(dir.getPath()));
        // the oldest two go, or as many as there are
        MusicFileExist.getFileSort(dir.getPath());
        assertFalse(only.exists());
        File plain = file(tmp.getRoot(), "plain.bin", 10);
        MusicFileExist.deleteFile_new(plain.getPath());
        assertFalse(plain.exists());
    }

    @Test
    public void laterModuleReportsItsHiddenKeyErrors() throws Exception {
        File song = tmp.newFolder("song");
        File f = file(song, "song_Piano.mp3", 300);
        try {
            // The merge in the com.dordetro package is expected to throw, and the exact message
            // text is checked.
            com.dordetro.uniplugin.FileOperation.FileMerge(song.getPath(), tmp.newFolder("merged").getPath());
            fail("the digest name is hidden, so the merge fails");
        } catch (Exception e) {
            assertEquals("合并文件失败", e.getMessage());
        }
        String m = "com.dordetro.uniplugin.FileOperation";
        assertEquals("0", call(m, "fileIsExist", opt("filepatch", f.getPath())).getString("code"));
        assertEquals(org.apache.commons.codec.digest.DigestUtils.md5Hex(Files.readAllBytes(f.toPath())),
                call(m, "returnMd5", opt("path", f.getPath())).getString(""));
        // A 64-byte random file serves as the index, so both the split and the decrypt answer -1.
        File json = file(song, "x.json", 64);
        JSONObject split = call(m, "FileSplit", opt("fileDir", f.getPath(), "jsonDir", json.getPath(), "outDir", tmp.getRoot().getPath()));
        assertEquals("-1", split.getString("code"));
        assertEquals("-1", call(m, "decryptTxtFileWithFileName", opt("path", json.getPath())).getString("code"));

        File cache = new File(Environment.getExternalStorageDirectory(), "Android/data/com.dordetro.uniplugin/downloads/musicFile");
        cache.mkdirs();
        File cached = file(cache, "y.mp3", 10);
        File other = new File(Environment.getExternalStorageDirectory(), "Android/data/io.dcloud.uniplugin/downloads/musicFile");
        other.mkdirs();
        File kept = file(other, "z.mp3", 10);
        // Each package clears only its own package's cache folder, so the file under the io.dcloud
        // folder survives.
        assertEquals("0", call(m, "delAllFile2", opt()).getString("code"));
        assertFalse(cached.exists());
        assertTrue(kept.exists());
        call(m, "deleteFile_new", opt("path", song.getPath()));
        assertFalse(song.exists());
    }
}
