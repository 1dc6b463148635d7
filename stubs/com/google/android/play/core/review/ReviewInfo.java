// Stand-in for Play in-app review's ReviewInfo (see ReviewManager): the ticket to launch one flow.
package com.google.android.play.core.review;

public class ReviewInfo {
    ReviewInfo() {
    }
}
