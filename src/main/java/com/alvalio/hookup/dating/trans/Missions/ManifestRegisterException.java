/*
 * Unchecked error saying that permissions, either all of them or one named permission, are missing
 * from the manifest.
 */
package com.alvalio.hookup.dating.trans.Missions;

/**
 * Exception when not declared in the manifest.xml
 */
final class ManifestRegisterException extends RuntimeException {

    ManifestRegisterException() {
        super("No permissions are registered in the manifest file");
    }

    ManifestRegisterException(String permission) {
        super(permission + ": Permissions are not registered in the manifest file");
    }

}
