/*
 * Implements the barcode parse service by passing the raw barcode straight to BarcodeParseHelper
 * and returning its parse result unchanged.
 */
package kd.scmc.mobim.service.mservice.impl;

import kd.scmc.msmob.business.helper.BarcodeParseHelper;
import kd.scmc.msmob.pojo.BarcodeParseResult;
import kd.scmc.msmob.service.mservice.barcode.IBarcodeParseService;

public class BarcodeParseServiceImpl implements IBarcodeParseService {

    @Override
    public BarcodeParseResult barcodeParse(String barcode) {
        return BarcodeParseHelper.barcodeParse(barcode);
    }
}
