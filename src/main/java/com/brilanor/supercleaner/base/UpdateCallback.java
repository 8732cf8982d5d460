package com.brilanor.supercleaner.base;

/**
 * Adds nothing to its base class. App passes an instance into the update setup.
 */
class UpdateCallback extends com.github.moduth.blockcanary.BlockCanaryContext {
}
