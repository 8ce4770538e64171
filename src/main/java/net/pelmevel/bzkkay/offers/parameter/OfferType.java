/*
 * Enum with a single constant that carries the integer code 7, read through getCode.
 */
package net.pelmevel.bzkkay.offers.parameter;

public enum OfferType {
    OFFER( 7 );

    private final int code;

    OfferType( int code ) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
