package com.lanrovo.importer

import com.lanrovo.importer.jagex.JagexCharacter

enum class Screen { Start, Login, Characters, Result }

sealed interface CharactersState {
    data object Loading : CharactersState
    data class Error(val message: String) : CharactersState
    data class Loaded(val characters: List<JagexCharacter>) : CharactersState
}

sealed interface ResultState {
    data object Sending : ResultState
    data object Done : ResultState
    data class Error(val message: String) : ResultState
}
