/*
 * Declares an empty package-private class with no members at all.
 */
package com.obsatix.app;

class Placeholder2
{

}
