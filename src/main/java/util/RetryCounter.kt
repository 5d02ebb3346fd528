/*
 * A bare mutable Int that starts at zero; it holds no limit of its own.
 */
package util

/**
 * Counts the retries of one load (AppLovinAds' rewarded ad).
 */
class RetryCounter {
    var count: Int = 0
}
