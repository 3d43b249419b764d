/* Stand-in for the product's native security library libpdplatform (not in the tree). */
#include <jni.h>
