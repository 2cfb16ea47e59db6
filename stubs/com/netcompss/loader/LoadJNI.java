// Replacement for the ffmpeg loader library: runs the ffmpeg command it is given with the ffmpeg
// program of this machine (Debian's package ffmpeg), in workFolder, and waits for it to finish.
// ffmpeg's output goes to vk.log in workFolder.
package com.netcompss.loader;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class LoadJNI {
    public void run(String[] args, String workFolder, Context context) throws IOException, InterruptedException {
        new ProcessBuilder(args).directory(new File(workFolder)).redirectErrorStream(true)
                .redirectOutput(new File(workFolder, "vk.log")).start().waitFor();
    }
}
