package app.core

// Types that this part of the program only names; their members live in other parts.

interface Measure

interface StreamSource
interface Completion
interface RequestOptions
interface FetchContinuation
interface DrawableSource
interface DrawableCallback
interface InputStreamSource

interface Service02
interface Service06
interface Service07
interface Service08
interface Service09
interface Service10
interface Service11
interface Service12
interface Service13
interface Service14
interface Service15
interface Service16
interface Service17
interface Service18
interface Service19
interface Service20
interface Service21
