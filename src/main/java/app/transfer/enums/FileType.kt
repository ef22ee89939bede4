/*
 * Shared constant for the type field, so every check compares against one spelling of the
 * plain-file value.
 */
package app.transfer.enums

/**
 * The type strings a FileManagerModel carries.
 */
object FileType {
    const val FILE = "file"
}
