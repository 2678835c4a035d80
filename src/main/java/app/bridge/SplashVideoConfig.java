package app.bridge;

/** Where each frame of the clip holds its colour and where its alpha (read from the red channel). */
public final class SplashVideoConfig {
    public final AlphaVideoRegion alphaRegion;
    public final AlphaVideoRegion colorRegion;

    public SplashVideoConfig(AlphaVideoRegion colorRegion, AlphaVideoRegion alphaRegion) {
        this.colorRegion = colorRegion;
        this.alphaRegion = alphaRegion;
    }
}
