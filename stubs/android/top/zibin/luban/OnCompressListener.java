// Stand-in for the Luban image compression library (top.zibin.luban): OnCompressListener.
package top.zibin.luban;

import java.io.File;

/** Callbacks of Luban.launch, all on the main thread: onSuccess once per loaded picture. */
public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
