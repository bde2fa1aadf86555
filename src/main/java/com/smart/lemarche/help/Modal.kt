/*
 * Holds one item as nullable string fields plus a list of image addresses. It is Serializable, so
 * it can be written through Java object serialization. SQLiteDatabaseHelper.addToDatabase copies
 * these fields into one table row.
 */
package com.smart.lemarche.help

import java.io.Serializable

class Modal: Serializable {
    var id: String? = null
    var name: String? = null
    var prix: String? = null
    var xprix: String? = null
    var details: String? = null
    var images: ArrayList<String>? = null
    var descriptions: String? = null
    var fiche_technique: String? = null
    var garantie: String? = null
    var quantite: String? = null
    var adressowner: String? = null
    var itemsCount: String? = null
    var logo: String? = null

    /**
     * Sets only id and leaves every other field null, including images.
     */
    constructor(id: String) {
        this.id = id
    }

    /**
     * adressowner is the only parameter that may be null or omitted, and it defaults to null;
     * every other field must be supplied non-null.
     */
    constructor(id: String, name: String, prix: String, xprix: String, details: String, images: ArrayList<String>, descriptions: String, fiche_technique: String, garantie: String, quantite: String, adressowner: String ?= null, itemsCount: String, logo: String) {
        this.id = id
        this.name = name
        this.prix = prix
        this.xprix = xprix
        this.details = details
        this.images = images
        this.descriptions = descriptions
        this.fiche_technique = fiche_technique
        this.garantie = garantie
        this.quantite = quantite
        this.adressowner = adressowner
        this.itemsCount = itemsCount
        this.logo = logo
    }
}
