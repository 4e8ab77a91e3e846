/*
 * Holds only an empty final class with no members.
 */
package com.alvalio.hookup.dating.trans.Pay;

public final class PaymentCoins$$ExternalSyntheticBackport0 {
}
