/*
 * Thrown by requestUpload when a new id arrives while five tasks are tracked.
 */
package ir.belvivia.inet.service.upload

class UploadQueueFullException : Exception()
