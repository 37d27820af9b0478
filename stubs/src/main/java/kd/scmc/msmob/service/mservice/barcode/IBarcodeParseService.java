// Stand-in for another module's interface kd.scmc.msmob.service.mservice.barcode.IBarcodeParseService: the service that parses a barcode.
package kd.scmc.msmob.service.mservice.barcode;

import kd.scmc.msmob.pojo.BarcodeParseResult;

public interface IBarcodeParseService {

    BarcodeParseResult barcodeParse(String barcode);
}
