package org.jalvifen.jpl.core.ms.spectrum.stat;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.imageio.ImageIO;

import org.jalvifen.jpl.commons.base.task.TerminalProgressBar;
import org.jalvifen.jpl.core.ms.spectrum.stat.Ms1Ms2DistHandler.Ms1Ms2Bins;

/**
 * only 3-channel color mode is implemented.
 */
public class Ms1Ms2BinRenderer {

  /**
   * Optional; when null, rendering reports no progress.
   */
  private TerminalProgressBar pb ;
  private ColorMode           mode ;


  // constructors
  public Ms1Ms2BinRenderer() {

    this(ColorMode.THREE_CHANNEL) ;
  }


  public Ms1Ms2BinRenderer(ColorMode mode) {

    this.mode = mode ;
  }


  public void setProgressBar(TerminalProgressBar pb) {

    this.pb = pb ;
  }


  /**
   * create bitmap image from Ms1Ms2Bins object
   */
  public BufferedImage render(Ms1Ms2Bins ms1ms2bins) {

    // Columns are MS2 bins and rows are MS1 bins.
    int width = ms1ms2bins.getMs2BinNumber() ;
    int height = ms1ms2bins.getMs1BinNumber() ;
    BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB) ;

    int count = 0 ;
    // Every pixel starts as opaque black so that bins without a value can be told apart from drawn
    // ones, as readImage does.
    for (int i = 0; i < width; i++)
      for (int j = 0; j < height; j++)
        bi.setRGB(i, j, Ms1Ms2BinRenderer.DEFAULT_COLOR) ;

    int[] xy = new int[2] ;
    int argb ;

    if (pb != null)
      pb.start() ;

    for (int i : ms1ms2bins.getBins().keys()) {

      // getXY writes the column of bin i into xy[0] and its row into xy[1].
      Ms1Ms2Bins.getXY(i, xy, height) ;
      argb = ratioAndDistTypeToARGB(ms1ms2bins.getBinValue(i), ms1ms2bins.getMsRegionType(i)) ;

      if (pb != null)
        pb.setValue(count++) ;

      // Flips the row so that MS1 bin 0 lands on the bottom row, e.g. height 100 and row 0 give
      // pixel row 99.
      bi.setRGB(xy[0], height - xy[1] - 1, argb) ;
    }

    if (pb != null)
      pb.stop() ;

    return bi ;
  }


  BufferedImage renderFast(Ms1Ms2Bins ms1ms2bins) {

    int width = ms1ms2bins.getMs2BinNumber() ;
    int height = ms1ms2bins.getMs1BinNumber() ;
    BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB) ;

    int[] xy = new int[2] ;
    int argb ;

    // Writes to this array change the image directly, without going through setRGB.
    int[] pixels = ((DataBufferInt) bi.getRaster().getDataBuffer()).getData() ;

    for (int i : ms1ms2bins.getBins().keys()) {

      Ms1Ms2Bins.getXY(i, xy, height) ;
      argb = ratioAndDistTypeToARGB(ms1ms2bins.getBinValue(i), ms1ms2bins.getMsRegionType(i)) ;

      // The raster index for TYPE_INT_ARGB is row * width + column; the row is flipped as in
      // render. There is no default fill, so unset pixels stay 0.
      pixels[(height - xy[1] - 1) * width + xy[0]] = argb ;
    }

    return bi ;
  }


  /**
   * dim must not exceed the image size, or getRGB throws.
   */
  public void readImage(File img, Dimension dim) throws IOException {

    BufferedImage bi = ImageIO.read(img) ;
    for (int x = 0; x < dim.width; x++) {
      for (int y = 0; y < dim.height; y++) {

        int argb = bi.getRGB(x, y) ;
        if (argb != DEFAULT_COLOR) {

          Color c = ARGBToColor(argb) ;
          double ratio = ColorToRatio(c) ;
          int distType = colorToDistType(c) ;

          System.out.println(x + ", " + y + ", argb=" + argb + ", color=" + c + ", ratio=" + ratio + ", disttype=" + distType) ;
        }
      }
    }
  }


  public double readRatio(Map<Integer, BufferedImage> imgs, int precCharge, double mz1, double mz2, double ms1BinWidth, double ms2BinWidth, double mzUpperBound)
      throws IOException {

    // Truncating division gives the bin, e.g. mz1 452.7 with width 0.5 gives bin 905.
    int ms1BinIndex = (int) (mz1 / ms1BinWidth) ;
    int ms2BinIndex = (int) (mz2 / ms2BinWidth) ;

    // Images are keyed by precursor charge; a charge without an image yields 0.0.
    if (imgs.containsKey(precCharge)) {

      // render draws MS1 bin 0 on the bottom row
      int height = (int) (mzUpperBound / ms1BinWidth) ;
      int argb = imgs.get(precCharge).getRGB(ms2BinIndex, height - ms1BinIndex - 1) ;
      Color c = ARGBToColor(argb) ;
      return ColorToRatio(c) ;
    }

    return 0.0 ;
  }


  // -----------------------------------------------------------------------------####-----
  // color utils
  // -----------------------------------------------------------------------------####-----

  /*
   * colors
   */
  private static final int RGB_MAX        = 16777215 ;
  /**
   * Opaque black, used to mark empty bins.
   */
  private static final int DEFAULT_COLOR  = 0xFF000000 ;

  /**
   * ONE_CHANNEL: only change intensity when ratio increases (TODO)
   * TWO_CHANNEL: red intensity increase or descrease when ratio differs, green intensity increases when ratio
   *   increases, (TODO)
   * THREE_CHANNEL: red, green and blue each control one color element
   *   alpha: distance type of bin
   */
  public enum ColorMode {

    ONE_CHANNEL, TWO_CHANNEL, THREE_CHANNEL
  }


  /**
   * @return an integer with alpha, red, green, blue packed 8 bits each
   */
  public static int colorToARGB(int alpha, int red, int green, int blue) {

    // Each component must be 0..255; larger values spill into the neighboring channel, since
    // nothing is masked.
    return alpha << 24 | red << 16 | green << 8 | blue ;
  }


  /**
   *  convert Color object to argb
   */
  public static int colorToARGB(Color color) {

    return colorToARGB(color.getAlpha(), color.getRed(), color.getGreen(), color.getBlue()) ;
  }


  /**
   * convert argb to Color object
   */
  public static Color ARGBToColor(int argb) {

    // With hasalpha true, the top 8 bits are kept as alpha instead of forced to 255.
    return new Color(argb, true) ;
  }


  /**
   * convert ratio to a 6-digit hex value and split it into the three RGB channels
   */
  public static int[] ratioToRGB3(double ratio) {

    // multiply ratio by 100 to better ramify the differentiation among color
    // each two hexadecimal digit represent a color channel
    ratio *= 100 ;

    int iRatio = 0 ;

    // Ratios below 0.01 become 0; NaN fails both tests and becomes RGB_MAX.
    if (ratio < 1)
      iRatio = 0 ;

    // if smaller than max value
    else if (ratio <= RGB_MAX)
      iRatio = (int) Math.round(ratio) ;

    // to the max
    else
      iRatio = RGB_MAX ;

    // fetch hex string and split to three channels
    String hexStr = Integer.toHexString(iRatio) ;

    // zero padding to 6 hex digits
    int head0 = 6 - hexStr.length() ;
    // Ratio 1.5 gives 150, "000096", rgb [0, 0, 150]; ratio 700 gives 70000, "011170", rgb [1, 17,
    // 112].
    StringBuilder sb = new StringBuilder() ;
    for (int i = 0; i < head0; i++)
      sb.append("0") ;
    sb.append(hexStr) ;

    String[] rgbHexString = new String[3] ;
    int j = 0 ;
    // The padded string is always 6 digits after clamping, so exactly three pairs are filled.
    for (int i = 0; i < sb.length(); i += 2)
      rgbHexString[j++] = sb.substring(i, i + 2) ;

    // convert to integer
    int[] rgb = new int[3] ;
    rgb[0] = Integer.parseInt(rgbHexString[0], 16) ;
    rgb[1] = Integer.parseInt(rgbHexString[1], 16) ;
    rgb[2] = Integer.parseInt(rgbHexString[2], 16) ;

    return rgb ;
  }


  /**
   * convert color to ratio. reverse operation of @see {@link #ratioToRGB3(double)}
   */
  public static double ColorToRatio(Color color) {

    StringBuilder sb = new StringBuilder() ;

    // each channel is two hex digits
    sb.append(String.format("%02x", color.getRed())) ;
    sb.append(String.format("%02x", color.getGreen())) ;
    sb.append(String.format("%02x", color.getBlue())) ;

    // Only two decimals survive the round trip, e.g. 1.234 becomes 123 and reads back as 1.23;
    // alpha is ignored.
    int ratio = Integer.parseInt(sb.toString(), 16) ;
    return ratio / 100.0 ;
  }


  /**
   * treat 10 integer values as alpha values in integer, each stands for
   *  an N-peak distance. the smallest distance bin have largest alpha value
   */
  public static int distTypeToAlpha(int distType) {
    // distType 0 gives 255, 1 gives 245 and 9 gives 165; the Color constructor rejects the result
    // unless distType is 0..25.
    return 255 - distType * 10 ;
  }


  /**
   * reverse of @see {@link #distTypeToAlpha(int)}
   */
  public static int alphaToDistType(int alpha) {

    // Integer division makes any alpha from 246 to 255 read back as 0.
    return (255 - alpha) / 10 ;
  }


  /**
   * reverse of @see {@link #distTypeToAlpha(int)}
   */
  public static int colorToDistType(Color color) {

    return alphaToDistType(color.getAlpha()) ;
  }


  /**
   * convert ratio-distType pair to color
   */
  public static Color ratioAndDistTypeToColor(double ratio, int distType) {

    return ratioAndDistTypeToColor(ratio, distType, ColorMode.THREE_CHANNEL) ;
  }

  /** TODO implement single channel on and two channel mode
   * @return null for the modes not implemented
   */
  public static Color ratioAndDistTypeToColor(double ratio, int distType, ColorMode mode) {

    // Only THREE_CHANNEL, the default branch, builds a color; the other modes return null.
    Color color = null ;
    switch (mode) {

      // TODO implement two channel mode (treating channels seperately)
      case ONE_CHANNEL:
      case TWO_CHANNEL:
        break ;
      default: {

        int[] rgb = ratioToRGB3(ratio) ;
        color = new Color(rgb[0], rgb[1], rgb[2], distTypeToAlpha(distType)) ;
      }

    }

    return color ;
  }


  /**
   * convert ratio-distType pair to an argb integer
   */
  public static int ratioAndDistTypeToARGB(double ratio, int distType) {

    // Always uses THREE_CHANNEL, so color is never null here.
    Color color = ratioAndDistTypeToColor(ratio, distType) ;
    return colorToARGB(color.getAlpha(), color.getRed(), color.getGreen(), color.getBlue()) ;
  }
}
