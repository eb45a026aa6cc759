package jp.drasavia.plus.ad.native_

/**
 * Play state of one native ad card's media: whether its video has started and whether it is muted.
 */
class InlineCarouselCardState {
    var videoStarted = false
    var muted = true
}
