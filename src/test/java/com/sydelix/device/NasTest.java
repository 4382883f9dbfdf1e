package com.sydelix.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.sydelix.device.model.PaiNfsDevice;
import com.sydelix.device.model.PaiSmbDevice;
import com.sydelix.montage.MainActivity;
import com.sydelix.nativeplayer.filesystem.FileInfo;
import com.sydelix.nativeplayer.glide.GlideFileModel;
import com.sydelix.nativeplayer.glide.GlideRequests;
import com.sydelix.player.ui.videoplay.NetworkSubFileListHelper;
import com.sydelix.player.utils.GlideUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** NAS access on a folder standing for the box (shadows.ShadowFileSystemJni), from the running app. */
@RunWith(RobolectricTestRunner.class)
public class NasTest {
    private static final String HOST = "127.0.0.1";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private MainActivity activity;

    @Before
    public void setUp() throws IOException {
        File box = tmp.newFolder("box");
        for (String file : new String[]{"movies/Film 10.mkv", "movies/Film 2.mkv", "movies/Film 2.srt",
                "movies/Film 2.en.ass", "movies/Other.srt", "movies/extras/trailer.mkv",
                "tv/Show/S01/E10.mkv", "tv/Show/S01/E2.mkv", "tv/Show/S01/E1.mkv", "tv/Show/S01/E2.srt",
                "admin$/x"}) {
            File f = new File(box, file);
            f.getParentFile().mkdirs();
            f.createNewFile();
        }
        System.setProperty("nas.box.dir", box.getPath());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        System.clearProperty("nas.box.dir");
    }

    private static PaiSmbDevice smb(String host, String share) {
        PaiSmbDevice device = new PaiSmbDevice(host, "", "guest", "p@ss");
        device.setRootPath(share);
        return device;
    }

    private static List<String> names(List<FileInfo> files) {
        List<String> names = new ArrayList<>();
        for (FileInfo file : files) {
            names.add(file.name + (file.fileType == FileInfo.FILE_TYPE_DIR ? "/" : "") + " in " + file.parentPath);
        }
        return names;
    }

    @Test
    public void sharesExportsAndFolderListsComeSorted() {
        // SMB hides the "$" shares; NFS lists every export.
        assertEquals(List.of("movies", "tv"), PaiDeviceUtil.getSmbShareFolders(smb(HOST, "/")));
        assertEquals(List.of("admin$", "movies", "tv"), PaiDeviceUtil.getNfsSharedFolders(HOST));

        PaiSmbDevice movies = smb(HOST, "/movies/");
        assertTrue(PaiDeviceUtil.startMountDevice(movies));
        assertEquals("/movies/", movies.getRootPath());
        assertTrue(PaiDeviceUtil.isPaiSmbUsable(movies));
        // Folders first, then names with their numbers compared as numbers.
        assertEquals(List.of("extras/ in /movies", "Film 2.en.ass in /movies", "Film 2.mkv in /movies",
                        "Film 2.srt in /movies", "Film 10.mkv in /movies", "Other.srt in /movies"),
                names(PaiDeviceUtil.getPaiSmbDirList(movies, "/movies")));

        PaiNfsDevice tv = new PaiNfsDevice(HOST, "tv");
        assertTrue(PaiDeviceUtil.startMountDevice(tv));
        assertEquals(List.of("S01/ in /tv/Show"), names(PaiDeviceUtil.getPaiNfsDirList(tv, "/tv/Show")));
    }

    @Test
    public void episodesAreTheSeasonFolderOrTheOneVideo() {
        PaiSmbDevice tv = smb(HOST, "tv");
        assertEquals(List.of("E1.mkv in /tv/Show/S01", "E2.mkv in /tv/Show/S01", "E2.srt in /tv/Show/S01",
                "E10.mkv in /tv/Show/S01"), names(PaiDeviceUtil.getPaiSmbDirListForEpisode(tv, "/tv/Show/S01")));
        // A video path gives that file alone, its name split from the URL's path.
        assertEquals(List.of("E2.mkv in /tv/Show/S01"),
                names(PaiDeviceUtil.getPaiSmbDirListForEpisode(tv, "/tv/Show/S01/E2.mkv")));
        assertEquals(List.of("E10.mkv in /tv/Show/S01"),
                names(PaiDeviceUtil.getPaiNfsDirListForEpisode(new PaiNfsDevice(HOST, "tv"), "/tv/Show/S01/E10.mkv")));
    }

    @Test
    public void builtPathsReachTheFilesOnTheBox() {
        PaiSmbDevice login = new PaiSmbDevice(HOST, "WORK", "us er", "p@ss;1");
        login.setRootPath("movies");
        String url = PaiDeviceUtil.buildPaiFilePath(login, "/movies/Film 2.mkv");
        assertEquals("smb://WORK;us%20er:p%40ss%3B1@127.0.0.1/movies/Film 2.mkv", url);
        assertEquals("smb://WORK;us%20er:p%40ss%3B1@127.0.0.1/movies/", PaiDeviceUtil.buildPaiFilePath(login, "movies"));
        // A folder whose name merely begins with the share's name is kept whole.
        assertEquals("smb://WORK;us%20er:p%40ss%3B1@127.0.0.1/movies/movies 2/a.mkv",
                PaiDeviceUtil.buildPaiFilePath(login, "/movies 2/a.mkv"));
        PaiNfsDevice nfs = new PaiNfsDevice(HOST, "movies");
        assertEquals("nfs://127.0.0.1/movies/Film 2.mkv", PaiDeviceUtil.buildPaiFilePath(nfs, "//movies/Film 2.mkv"));

        assertTrue(PaiDeviceUtil.isPaiFileExits(login, "/movies/Film 2.mkv"));
        assertTrue(PaiDeviceUtil.isPaiFileExits(nfs, "/movies/extras"));
        assertFalse(PaiDeviceUtil.isPaiFileExits(nfs, "/movies/Film 3.mkv"));
        assertTrue(PaiDeviceUtil.isSmbOrNfsFileExits(url));
        assertFalse(PaiDeviceUtil.isSmbOrNfsFileExits(url.replace("Film 2", "Film 3")));
    }

    @Test
    public void subtitlesBesideAnSmbVideo() {
        NetworkSubFileListHelper helper = new NetworkSubFileListHelper();
        assertEquals(List.of("smb://guest:pw@127.0.0.1/movies/Film 2.en.ass", "smb://guest:pw@127.0.0.1/movies/Film 2.srt"),
                helper.getSubFileListFromParentDir("smb://guest:pw@127.0.0.1/movies/Film 2.mkv", null));
        assertEquals(List.of("smb://127.0.0.1/tv/Show/S01/E2.srt"),
                helper.getSubFileListFromParentDir("smb://127.0.0.1/tv/Show/S01/E2.mkv", "E2.mkv"));
        assertEquals(List.of("nfs://127.0.0.1/movies/Other.srt"),
                helper.getSubFileListFromParentDir("nfs://127.0.0.1/movies/Film 2.mkv", "Other"));
    }

    @Test
    public void wrongHostOrShareTakesTheFailurePaths() {
        PaiSmbDevice otherHost = smb("127.0.0.2", "movies");
        assertFalse(PaiDeviceUtil.startMountDevice(otherHost));
        assertFalse(PaiDeviceUtil.isPaiSmbUsable(otherHost));
        assertEquals(List.of(), PaiDeviceUtil.getSmbShareFolders(otherHost));
        assertEquals(List.of(), PaiDeviceUtil.getNfsSharedFolders("127.0.0.2"));
        assertNull(PaiDeviceUtil.getPaiSmbDirList(otherHost, "/movies"));
        assertFalse(PaiDeviceUtil.isPaiFileExits(otherHost, "/movies/Film 2.mkv"));

        PaiSmbDevice noShare = smb(HOST, "music");
        assertFalse(PaiDeviceUtil.isPaiSmbUsable(noShare));
        assertNull(PaiDeviceUtil.getPaiSmbDirListForEpisode(noShare, "/music/a.mkv"));
        assertFalse(PaiDeviceUtil.isPaiNfsUsable(new PaiNfsDevice(HOST, "music")));
        assertNull(PaiDeviceUtil.getPaiNfsDirList(new PaiNfsDevice(HOST, "music"), "/music"));
        assertEquals(List.of(), new NetworkSubFileListHelper()
                .getSubFileListFromParentDir("smb://127.0.0.1/music/Film 2.mkv", null));
    }

    @Test
    public void imageOnTheShareLoadsThroughGlide() throws Exception {
        File poster = new File(System.getProperty("nas.box.dir"), "movies/poster.png");
        ImageIO.write(new BufferedImage(3, 5, BufferedImage.TYPE_INT_RGB), "png", poster);
        ImageView view = new ImageView(activity);
        view.measure(View.MeasureSpec.makeMeasureSpec(30, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 30, 50);
        try {
            assertTrue(Glide.with(activity) instanceof GlideRequests);
            Drawable[] loaded = new Drawable[2];
            boolean[] failed = new boolean[2];
            String url = PaiDeviceUtil.buildPaiSmbFilePath(smb(HOST, "movies"), "/movies/poster.png");
            for (int i = 0; i < 2; i++) {
                final int n = i;
                Glide.with(activity).load(new GlideFileModel(i == 0 ? url : url.replace("movies", "music")))
                        .into(new CustomTarget<Drawable>() {
                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                loaded[n] = resource;
                            }

                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                failed[n] = true;
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                            }
                        });
            }
            // GlideUtil shows a local poster in a view, fitted to it.
            GlideUtil.showLogoPoster(activity, view, poster.getPath());
            for (int i = 0; i < 200 && (loaded[0] == null || !failed[1] || !(view.getDrawable() instanceof BitmapDrawable)); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(3, ((BitmapDrawable) loaded[0]).getBitmap().getWidth());
            assertEquals(5, ((BitmapDrawable) loaded[0]).getBitmap().getHeight());
            assertFalse(failed[0]);
            assertTrue(failed[1]);
            assertEquals(30, view.getDrawable().getIntrinsicWidth());
        } finally {
            Glide.tearDown();
        }
    }
}
