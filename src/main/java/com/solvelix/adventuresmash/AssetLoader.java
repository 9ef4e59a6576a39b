package com.solvelix.adventuresmash;

import java.util.HashMap;

/**
 * Skeleton files, one request per key. A preload reads in the background; a caller that needs
 * the skeleton now (wait) reads it on its own thread when no load has started.
 */
class AssetLoader {
    static HashMap<String, AssetRequest> requests = new HashMap<>();

    public static synchronized AssetRequest load(String key, boolean wait) {
        AssetRequest request = requests.get(key);
        if (request == null || request.isFailed()) {
            request = new AssetRequest().init(key);
            requests.put(key, request);
            if (wait) {
                request.run();
            } else {
                request.start();
            }
        }
        return request;
    }
}
