/*
 * Abstract base class for services, extending android.app.Service with an empty companion object.
 */
package com.github.landetra.mushtudroid.service

abstract class Service : android.app.Service()  {

    companion object
}
