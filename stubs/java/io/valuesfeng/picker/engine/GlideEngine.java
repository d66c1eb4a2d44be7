// Stand-in for AndroidPicturePicker's GlideEngine: the system picker shows the images, so it holds nothing.
package io.valuesfeng.picker.engine;

public class GlideEngine {
}
