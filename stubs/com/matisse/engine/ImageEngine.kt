// Stand-in for the Matisse picker's image engine type: the system picker draws its own thumbnails.
package com.matisse.engine

interface ImageEngine
