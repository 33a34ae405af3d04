package unnamed;

import com.journeyapps.barcodescanner.BarcodeCallback;

import java.util.List;

/**
 * Static defaults holder; each method takes the callback explicitly and leaves it untouched.
 */
public final class BarcodeCallbackDefaults {
  /** Default implementation: ignores the possible result points. */
  public static void possibleResultPoints(BarcodeCallback callback, List list) {}
}
