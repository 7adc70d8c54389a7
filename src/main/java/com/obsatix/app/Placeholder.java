/*
 * Package-private class with no fields or methods.
 */
package com.obsatix.app;

class Placeholder {
}
