/*
 * Process-wide holder for the music service; call bindService before reading musicService.
 */
package com.eldavan.mobile.auto

object AndroidAutoBinderService {
    lateinit var musicService: RadioplayerMusicService

    fun bindService(service: RadioplayerMusicService) {
        musicService = service
    }
}
