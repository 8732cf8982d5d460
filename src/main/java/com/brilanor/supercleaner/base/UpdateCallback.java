package com.brilanor.supercleaner.base;

/**
 * Adds nothing to its base class. App passes an instance to BlockCanary.install.
 */
class UpdateCallback extends com.github.moduth.blockcanary.BlockCanaryContext {
}
