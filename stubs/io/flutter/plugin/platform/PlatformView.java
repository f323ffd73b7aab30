// Stand-in for Flutter's platform view (io.flutter.*): a native view shown by the Flutter host.
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {
    View getView();

    void dispose();
}
