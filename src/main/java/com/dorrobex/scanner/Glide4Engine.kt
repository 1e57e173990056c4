package com.dorrobex.scanner

import com.matisse.engine.ImageEngine

/**
 * The image engine handed to the picker.
 */
class Glide4Engine : ImageEngine
