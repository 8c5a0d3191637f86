/*
 * Subclasses the barcode scanner's capture activity without adding any behaviour.
 */
package xyz.garlario.srfnt.util;

import com.journeyapps.barcodescanner.CaptureActivity;

public class Capture extends CaptureActivity {}
