/*
 * An empty final class with no fields or methods.
 */
package com.sydelix.montage;

public final class MdnsDiscoveryPlugin$$ExternalSyntheticBackportWithForwarding2 {
}
