package com.cyteto.status.common;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Simple description of FORTRAN formats.
 */
public class FortranFormat {

  public static final int ALPHA = 0;

  public static final int INTEGER = 1;

  public static final int FIXED = 2;

  private static final Log log =
          LogFactory.getLog(FortranFormat.class);

  /**
   * Holds one of ALPHA, INTEGER or FIXED, set only by the factory methods.
   */
  private int designator;

  private int length;

  /**
   * -1 means no precision was given; only createFixedFormat sets a real value, which may be 0.
   */
  private int precision = -1;

  /**
   * Define a FORTRAN-type alphanumeric format
   *
   * @param len the length specification of the format (not negative)
   */
  public static FortranFormat createAlphaFormat(int len) {

    if (len < 0) {
      log.fatal("createAlpha: negative length");
      throw new IllegalArgumentException("negative length");
    }

    FortranFormat fmt = new FortranFormat();
    fmt.designator = ALPHA;
    fmt.length = len;

    return fmt;
  }

  /**
   * Define a FORTRAN-type integer format
   *
   * @param len the length specification of the format (not negative)
   */
  public static FortranFormat createIntegerFormat(int len) {

    if (len < 0) {
      log.fatal("createAlpha: negative length");
      throw new IllegalArgumentException("negative length");
    }

    FortranFormat fmt = new FortranFormat();
    fmt.designator = INTEGER;
    fmt.length = len;

    return fmt;
  }

  /**
   * Define a FORTRAN-type fixed-point format
   *
   * @param len the length specification of the format (not negative)
   * @param prc precision: number of places after the decimal point or 0
   */
  public static FortranFormat createFixedFormat(int len, int prc) {

    if (len < 0) {
      log.fatal("createFixedFormat: negative length");
      throw new IllegalArgumentException("negative length");
    }

    // Precision may equal the length, so every place can fall after the decimal point.
    if (prc < 0 || prc > len) {
      log.fatal("createFixedFormat: illegal precision: " + prc);
      throw new IllegalArgumentException("illegal precision");
    }

    FortranFormat fmt = new FortranFormat();
    fmt.designator = FIXED;
    fmt.length = len;
    fmt.precision = prc;

    return fmt;
  }

  public boolean isPrecisionProvided() {
    if (precision != -1)
      return true;
    else
      return false;
  }

  private FortranFormat() {
  }

  public int getDesignator() {
    return designator;
  }

  public int getLength() {
    return length;
  }

  /**
   * Throws for alpha and integer formats, so call isPrecisionProvided first.
   */
  public int getPrecision() {
    if (precision == -1) {
      log.fatal("getPrecision: not available");
      throw new IllegalStateException("no precision");
    }
    return precision;
  }

  public int hashCode() {
    // The -1 precision adds -256 to the hash. For example, fixed length 8 precision 2 gives 2 + 16
    // + 512 = 530, and alpha length 5 gives 0 + 10 - 256 = -246.
    return designator + (length << 1) + (precision << 8);
  }

  public boolean equals(Object o) {

    boolean equality = false;

    if (o instanceof FortranFormat) {

      FortranFormat f = (FortranFormat) o;

      // Compares the same three fields that hashCode uses, so equal formats always hash alike.
      if ((designator == f.designator) && (length == f.length)
              && (precision == f.precision)) {
        equality = true;
      }
    }

    return equality;
  }
}
