package app.image.cache.disc.naming;

/**
 * Names cached image files after their URL's hash.
 */
public class ImageNameGenerator {

    public String generate(String imageUri) {
        return String.valueOf(imageUri.hashCode());
    }
}
