package unnamed;

import underworld.GameMIDlet;

public final class GameLoop extends Thread {
    public static GameLoop instance;

    public volatile int frameCount;
    public volatile long stageTime;
    public volatile long now;
    public volatile long fpsWindowStart;
    public volatile long deltaTime;
    public volatile long lastTime;

    public GameLoop() {
        frameCount = 0;
        stageTime = 0L;
        fpsWindowStart = 0L;
        deltaTime = 0L;
        lastTime = 0L;

        // instance is set before the subsystems are built so their constructors can reach
        // GameLoop.instance. Each is followed by a collection pass to free memory between the
        // large allocations.
        instance = this;
        System.gc();

        new GameController();
        System.gc();

        new SceneRenderer();
        System.gc();

        new GameLogic();
        System.gc();

        setPriority(MAX_PRIORITY);
        start();
    }

    public final void run() {
        frameCount = 0;
        fpsWindowStart = 0L;
        now = 0L;
        deltaTime = 0L;
        lastTime = 0L;

        while (GameMIDlet.running) {
            now = System.currentTimeMillis();
            // The first frame sees a delta equal to the full clock value because lastTime starts
            // at 0.
            deltaTime = now - lastTime;
            lastTime = now;

            if (GameController.instance.state == 2) {
                stageTime += deltaTime;
            }

            // The thread blocks here until another thread calls notify on this object; the time
            // spent waiting shows up in the next frame's delta. The check runs under the lock that
            // notify needs, so a resume between the check and the wait is not lost.
            synchronized (this) {
                if (GameMIDlet.paused) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        // ignored
                    }
                }
            }

            frameCount++;
            // frameCount is reset every second and holds the frames counted so far in the current
            // one-second window.
            if (now - fpsWindowStart >= 1000L) {
                frameCount = 0;
                fpsWindowStart = now;
            }

            GameScreen.instance.pollKeyStates();
            GameController.instance.update();
            GameScreen.instance.flushGraphics();
            Thread.yield();
            // A frame lasts at least 30 ms, as on a phone. On a faster host, steps scaled by the
            // frame time, such as the HUD scroll, would otherwise round down to nothing.
            try {
                Thread.sleep(Math.max(1L, 30L - (System.currentTimeMillis() - now)));
            } catch (InterruptedException e) {
                // ignored
            }
        }

        GameMIDlet.instance.destroyApp(false);
    }

    public static void cleanup() {
        GameController.instance.dispose();
        SceneRenderer.instance.releaseAll();
        GameLogic.instance.releaseResources();
        System.gc();
    }
}
