package com.ralbenor.ucstar.ui.gif.fmsware;

/**
 * The GIF decoder of com.madgag:animated-gif-lib, under the name the project uses.
 */
public class GifDecoder extends com.madgag.gif.fmsware.GifDecoder {
}
