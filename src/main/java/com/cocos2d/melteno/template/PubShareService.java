/*
 * A lazily created singleton that holds one GameBaseHandlerInterface. getInstance is synchronized,
 * so concurrent first calls share a single instance.
 */
package com.cocos2d.melteno.template;

/** Holds the game's handler for sharing. */
public class PubShareService {
    private static PubShareService sInstance;
    private GameBaseHandlerInterface mGameHandler;

    public static synchronized PubShareService getInstance() {
        if (sInstance == null) {
            sInstance = new PubShareService();
        }
        return sInstance;
    }

    public void setGameHandler(GameBaseHandlerInterface handler) {
        mGameHandler = handler;
    }
}
