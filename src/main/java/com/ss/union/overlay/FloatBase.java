/*
 * Empty abstract base that `CrossPromotionWindow` extends; it declares no members.
 */
package com.ss.union.overlay;

abstract class FloatBase {
}
