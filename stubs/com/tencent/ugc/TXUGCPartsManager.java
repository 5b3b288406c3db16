/*
 * Stand-in: Tencent short-video SDK (LiteAV UGC), which no registry serves. The recorded parts of
 * one recording: their files and lengths.
 */
package com.tencent.ugc;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TXUGCPartsManager {
    private final List<String> paths = new ArrayList<>();
    private final List<Long> lengths = new ArrayList<>();

    synchronized void addPart(String path, long length) {
        paths.add(path);
        lengths.add(length);
    }

    public synchronized List<String> getPartsPathList() {
        return new ArrayList<>(paths);
    }

    /** The total length of the parts in ms. */
    public synchronized int getDuration() {
        long sum = 0;
        for (long length : lengths) {
            sum += length;
        }
        return (int) sum;
    }

    public synchronized void deleteLastPart() {
        if (!paths.isEmpty()) {
            new File(paths.remove(paths.size() - 1)).delete();
            lengths.remove(lengths.size() - 1);
        }
    }

    public synchronized void deleteAllParts() {
        for (String path : paths) {
            new File(path).delete();
        }
        paths.clear();
        lengths.clear();
    }
}
