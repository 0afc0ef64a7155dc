/*
 * Runs the built Stockfish binary through EngineManager on a mate-in-one position. It checks the
 * two best lines reported and that output stops after stopEngine. withBuiltEngine first points the
 * application's nativeLibraryDir at the build's jniLibs, where UciUtils finds the binary. The
 * listener copies each info into a slot per multi-PV index under a lock, and releases a latch once
 * both slots are filled and an info at depth 6 or more arrives.
 */
package com.fenteria.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fenteria.controller.ChessGameController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class EngineManagerTest {

    /** Points nativeLibraryDir at the build's jniLibs (aapt.sh links libstockfish.so there), as the installer would. */
    public static Context withBuiltEngine() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // aapt.sh writes this file into <build>/test-classes
        File testClasses = new File(EngineManagerTest.class.getResource("/com/android/tools/test_config.properties").toURI())
                .getParentFile().getParentFile().getParentFile().getParentFile();
        // jniLibs sits beside test-classes in the build directory.
        ctx.getApplicationInfo().nativeLibraryDir = new File(testClasses.getParentFile(), "jniLibs").getPath();
        return ctx;
    }

    @Test
    public void analysesAPositionWithItsBestLinesAndStops() throws Exception {
        Context ctx = withBuiltEngine();
        // Empty move text, so the game is just this FEN position, with white to play Ra8 mate.
        ChessGameController.loadGame("[FEN \"6k1/5ppp/8/8/8/8/8/R5K1 w - - 0 1\"]\n\n", 1);
        final EngineInfo[] lines = new EngineInfo[2];
        final AtomicInteger infos = new AtomicInteger();
        final CountDownLatch deepEnough = new CountDownLatch(1);
        UciEngine.EngineListener listener = new UciEngine.EngineListener() {
            public void onError() {}
            public void onClosed() {}
            public void onBestMove(EngineInfo info) {}
            public void onInfo(EngineInfo info) {
                infos.incrementAndGet();
                synchronized (lines) {
                    // Only the fields checked later are copied, so the assertions read one
                    // snapshot per line.
                    EngineInfo copy = new EngineInfo();
                    copy.depth = info.depth;
                    copy.pv = info.pv;
                    copy.isMate = info.isMate;
                    copy.mateIn = info.mateIn;
                    // Index 0 holds the best line and 1 the second, matching the 2 lines requested
                    // when the engine is built.
                    lines[info.multiPvIndex] = copy;
                    // depth is boxed and may be null, so it is tested before unboxing.
                    if (lines[1] != null && info.depth != null && info.depth >= 6) deepEnough.countDown();
                }
            }
        };
        // as BoardController.startEngine and analyzeCurrentPosition drive it
        EngineManager engine = new EngineManager(listener, UciUtils.getNativeLibraryDir(ctx), 2,
                NnueFiles.getNetPath(ctx), NnueFiles.getSmallNetPath(ctx));
        engine.searchInfinite(ChessGameController.game.getPosition().getFEN());
        // Allows 30 seconds for the condition; a timeout fails with no analysis.
        assertTrue("no analysis", deepEnough.await(30, TimeUnit.SECONDS));
        engine.stopEngine();
        synchronized (lines) {
            assertTrue(lines[0].isMate);
            assertEquals(Integer.valueOf(1), lines[0].mateIn);
            // The best line is the mate itself, in move-numbered notation with a trailing space.
            assertEquals("1. Ra8# ", lines[0].pv);
            assertTrue(lines[1].pv, lines[1].pv.startsWith("1. "));
        }
        // After stopping, lets late output settle, takes the count, then checks that it does not
        // grow over another half second.
        Thread.sleep(300);
        int after = infos.get();
        Thread.sleep(500);
        assertEquals("still analysing", after, infos.get());
        engine.shutdown();
    }
}
